/*
 * Signs a user in with Google, asking for the Drive appdata and file scopes, then builds a Drive
 * client and exposes DriveServiceHelper operations as Tasks. init must run first.
 * SetupGoogleSignIn signs out, launches the sign-in activity and returns a task that waits until
 * sign-in succeeds or fails. The host activity must forward onActivityResult to
 * callProcessOnActivityResult, which turns the result into either a DriveServiceHelper or a stored
 * failure. The file methods dereference that helper, so they only work after the sign-in task has
 * completed. Two of them encrypt an upload or decrypt a download with a Cipher the caller
 * supplies.
 */
package belvatia.co.jp.bwgext.drive;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.sample.driveapimigration.DriveServiceHelper;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class MyDriverHelper {

    /**
     * Set by init. GetInstance and callProcessOnActivityResult see null until init has run.
     */
    private static MyDriverHelper singleton;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * One thread is shared by the sign-in poll and by the ID-extracting continuations, so those
     * continuations wait while a poll is running.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is written by a listener on the main thread and read by the polling
     * thread.
     */
    private volatile DriveServiceHelper mDriveServiceHelper = null;

    /**
     * Set when sign-in fails or is cancelled, and rethrown by the poll. Volatile for the same
     * cross-thread reason.
     */
    private volatile Exception failsOnSignIn = null;
    private Activity parentContext = null;
    /**
     * Identifies the sign-in result in processOnActivityResult, so it must not match any other
     * request code the host activity uses.
     */
    public final int MySignInRequest = 3191;
    public final String ThisAppName = "Nameko App";
    /**
     * Where the Drive client sends its requests; set it before sign-in to use another Drive server.
     */
    public String DriveRootUrl = Drive.DEFAULT_ROOT_URL;
    /**
     * Holds the signed-in account's ID, written just before the Drive helper is published.
     */
    public String DriveServiceAccount;
    private String TAG = "Nameko App REST" ;


    public static MyDriverHelper GetInstance() {
        return singleton;
    }

    /**
     * Must run before SetupGoogleSignIn. The activity given here receives the sign-in result and
     * scopes the listeners.
     */
    public void init( Activity parentCtx) {
        singleton = this;
        parentContext = parentCtx;
        mGoogleSignInClient = GoogleSignIn.getClient(parentContext, createMyRequest());
    }
    private GoogleSignInOptions createMyRequest()
    {
        // These scopes must match createMyDriveScope so the Drive credential asks only for what
        // sign-in granted.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestEmail()
                .requestId()
                .build();
    }
    private Collection<String> createMyDriveScope() {
        return Arrays.asList(
                "https://www.googleapis.com/auth/drive.appdata",
                "https://www.googleapis.com/auth/drive.file");
    }

    public Task<MyDriverHelper> SetupGoogleSignIn()
    {
        // Cleared so that a failure from an earlier attempt does not end this one.
        failsOnSignIn = null;
        // The sign-in intent is launched only after sign-out completes, whether sign-out succeeded
        // or failed.
        mGoogleSignInClient.signOut().addOnCompleteListener(parentContext, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                parentContext.startActivityForResult(mGoogleSignInClient.getSignInIntent(), MySignInRequest);
            }
        });

        // Waits until sign-in has produced a Drive service or failed
        return Tasks.call(mExecutor, new Callable<MyDriverHelper>() {
            @Override
            public MyDriverHelper call() throws Exception {
                // Polls every 100 ms on the single-thread executor. Other work queued on mExecutor
                // waits until this poll ends. A service left from an earlier sign-in ends the
                // wait at once.
                while (mDriveServiceHelper == null ){
                    if ( failsOnSignIn != null ) {
                        throw failsOnSignIn;
                    }
                    Thread.sleep(100L);
                }
                return MyDriverHelper.this;
            }
        });
    }
    /**
     * Static entry point for the host's onActivityResult. It returns false before init so the
     * activity can handle the result itself.
     */
    public static boolean callProcessOnActivityResult(int requestCode, int resultCode, Intent data) {
        if ( singleton == null ) {
            return false;
        } else {
            return singleton.processOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true for any result carrying MySignInRequest, including a cancellation. A non-OK
     * result or null data stores a failure, which makes the pending poll throw.
     */
    public boolean processOnActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == MySignInRequest)
        {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data);
                return true;
            } else {
                failsOnSignIn = new Exception ("Sign in result No") ;
                return true;
            }
        }
        return false;
    }

    public Task<String> checkRootDir()
    {
        // The continuation turns the query into the first match's ID, or "" when nothing matches.
        // An empty string therefore means the folder is absent.
        return mDriveServiceHelper.queryRootDir().continueWith(mExecutor, singleFileIdGetter);
    }

    public Task<String> createRootDir()
    {
        return mDriveServiceHelper.createRootDir();
    }

    public Task<String> checkAppFile(String appFileName, String parentId)
    {
        // Same mapping: with two matching files, only the first file's ID is returned.
        return mDriveServiceHelper.queryAppFile(appFileName, parentId).continueWith(mExecutor, singleFileIdGetter);
    }

    public  Task<String> createAppFile(String fileName, String parentId)
    {
        return mDriveServiceHelper.createAppFile(fileName, parentId);
    }

    public Task<File> updateAppFile(String fileID, String fileName, String filePath ) {
        return mDriveServiceHelper.updateAppFile(fileID, fileName, filePath);
    }
    /**
     * The caller must supply a Cipher already initialised for encryption. The whole encrypted file
     * is held in memory before upload, and it is read in 1 MiB chunks.
     */
    public Task<File> updateAppCrypted(String fileID, String fileName, String filePath, Cipher cipher ) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // If the file cannot be opened, the IOException is thrown directly rather than through the
        // returned Task.
        FileInputStream inStream = new FileInputStream(filePath);
        CipherInputStream inCipher = new CipherInputStream(inStream, cipher);
        byte[] buffer = new byte[1*1024*1024];
        int cnt;
        try {
            while( (cnt = inCipher.read(buffer)) != -1) {
                outStream.write(buffer, 0, cnt);
            }
        } finally {
            // Closing the cipher stream also closes the file stream beneath it.
            inCipher.close();
        }
        outStream.flush();
        outStream.close();
        ByteArrayContent newContent = new ByteArrayContent("application/octet-stream", outStream.toByteArray());
        return mDriveServiceHelper.updateAppContents(fileID,fileName, newContent);
    }

    public Task<Void> downloadAppFile(String fileID, String filePath) {
        return mDriveServiceHelper.downloadAppFile(fileID, filePath);
    }

    public Task<Void> downloadAppCrypted(String fileID, String filePath, Cipher cipher) throws IOException {
        // The target file is truncated immediately, before the download has started.
        FileOutputStream fos = new FileOutputStream(filePath, false);
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        return mDriveServiceHelper.downloadAppCrypted(fileID, cos).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(@NonNull Task<Void> task) throws Exception {
                // Closing the CipherOutputStream finishes the cipher and writes its final block.
                // This runs even when the download failed, and the download's exception is then
                // rethrown.
                cos.flush();
                fos.flush();
                cos.close();
                if (task.getException() != null) {
                    throw task.getException();
                }
                return null;
            }
        });
    }


    /**
     * Only after the last-signed-in check passes are the credential and the Drive client built.
     * Returning early sets neither the helper nor failsOnSignIn.
     */
    private void onSuccessAtSignIn(GoogleSignInAccount googleSignInAccount)
    {
        Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(parentContext);
        if ( account == null )
        {
            Log.d(TAG, "State: Signed out");
            return;
        }
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(parentContext, createMyDriveScope());
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        Log.d(TAG, "Signed in for " + googleSignInAccount.getId());

// Get a Drive client service.
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(ThisAppName)
                        .setRootUrl(DriveRootUrl)
                        .build();
        // Written before the volatile helper assignment, so a poll that sees the helper also sees
        // this ID.
        DriveServiceAccount = googleSignInAccount.getId();
        // Publishing the helper is the step that ends SetupGoogleSignIn's wait.
        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
    }

    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(parentContext, new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        onSuccessAtSignIn(googleSignInAccount);
                    }
                })
                .addOnFailureListener(parentContext, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to sign in.", e);
                        // The stored exception is rethrown by the waiting poll, which fails the
                        // sign-in task.
                        failsOnSignIn = e;
                    }
                });
    }


    private Continuation<FileList, String> singleFileIdGetter = new Continuation<FileList, String>() {
        @Override
        public String then(@NonNull Task<FileList> task) throws Exception {
            // getResult throws if the query failed, so that failure carries through to the
            // returned task.
            List<File> fileList = task.getResult().getFiles();
            if (fileList.size() == 0 ) {
                return "";
            } else {
                return fileList.get(0).getId();
            }
        }
    };
}
