package belvatia.co.jp.bwgext.drive;

import static belvatia.co.jp.bwgext.HostExample.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import belvatia.co.jp.bwgext.HostExample;

import com.google.android.gms.tasks.Task;

import localdrive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MyDriverHelperTest {
    private Activity activity;
    private LocalDriveServer drive;
    private MyDriverHelper helper;
    private File local;
    private File restored;
    /**
     * The save data written to local before each backup and expected back after each restore.
     */
    private final byte[] bytes = "level=7;gold=1200".getBytes();

    @Before
    public void signIn() throws Exception {
        activity = Robolectric.buildActivity(HostExample.HostActivity.class).setup().get();
        drive = new LocalDriveServer();
        helper = HostExample.signIn(activity, drive);
        local = new File(activity.getFilesDir(), "save.dat");
        restored = new File(activity.getFilesDir(), "restored.dat");
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    @Test
    public void signInSetsTheDriveAccount() throws Exception {
        // The name answered in the account chooser becomes DriveServiceAccount.
        assertEquals("player@example.com", helper.DriveServiceAccount);
    }

    @Test
    public void cancelledSignInFailsTheTaskAndCanBeRetried() throws Exception {
        MyDriverHelper other = new MyDriverHelper();
        other.init(activity);
        Task<MyDriverHelper> signIn = other.SetupGoogleSignIn();
        HostExample.chooseAccount(activity, Activity.RESULT_CANCELED, null);
        // A cancelled chooser fails the task with this message. The same helper then accepts a new
        // SetupGoogleSignIn, whose result is the helper itself.
        assertEquals("Sign in result No", await(signIn).getException().getMessage());
        signIn = other.SetupGoogleSignIn();
        HostExample.chooseAccount(activity, Activity.RESULT_OK, "player@example.com");
        assertEquals(other, await(signIn).getResult());
    }

    @Test
    public void appFolderIsFoundOnlyOnceCreated() throws Exception {
        // A fresh server holds no app folder, so the check gives an empty string.
        assertEquals("", await(helper.checkRootDir()).getResult());
        String folder = await(helper.createRootDir()).getResult();
        assertEquals(folder, await(helper.checkRootDir()).getResult());
    }

    @Test
    public void appFileIsFoundOnlyInTheFolderItWasCreatedIn() throws Exception {
        String folder = await(helper.createRootDir()).getResult();
        assertEquals("", await(helper.checkAppFile("save.dat", folder)).getResult());
        String file = await(helper.createAppFile("save.dat", folder)).getResult();
        assertEquals(file, await(helper.checkAppFile("save.dat", folder)).getResult());
        // Looking inside the file's own ID finds nothing, because only direct children of the
        // given parent match.
        assertEquals("", await(helper.checkAppFile("save.dat", file)).getResult());
    }

    private String newAppFile() throws Exception {
        Files.write(local.toPath(), bytes);
        // Writes the save data locally, creates a folder and an empty app file inside it, and
        // returns the file's ID.
        return await(helper.createAppFile("save.dat", await(helper.createRootDir()).getResult())).getResult();
    }

    @Test
    public void fileIsBackedUpAndRestored() throws Exception {
        String file = newAppFile();
        // The name passed to the update replaces the stored one, as the returned metadata shows.
        assertEquals("backup.dat", await(helper.updateAppFile(file, "backup.dat", local.getPath())).getResult().getName());
        assertArrayEquals(bytes, drive.getContent(file));
        await(helper.downloadAppFile(file, restored.getPath())).getResult();
        assertArrayEquals(bytes, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void encryptedFileIsBackedUpAndRestored() throws Exception {
        String file = newAppFile();
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        await(helper.updateAppCrypted(file, "save.dat", local.getPath(), cipher)).getResult();
        // The stored bytes no longer contain the plain text.
        assertFalse(new String(drive.getContent(file)).contains("level=7"));
        cipher.init(Cipher.DECRYPT_MODE, key);
        await(helper.downloadAppCrypted(file, restored.getPath(), cipher)).getResult();
        assertArrayEquals(bytes, Files.readAllBytes(restored.toPath()));
        // A file ID the server doesn't know fails the returned task rather than throwing from the
        // call.
        assertNotNull(await(helper.downloadAppCrypted("missing", restored.getPath(), cipher)).getException());
    }
}
