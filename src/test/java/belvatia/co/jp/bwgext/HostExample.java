/*
 * Drives the plug-in end to end under Robolectric, standing in for the game. A host activity
 * forwards results and lifecycle events, and static helpers let tests wait on Tasks, answer the
 * account chooser, sign in against a LocalDriveServer and start a local HTTP endpoint. The single
 * test signs in and finds or creates the app folder and file. It then backs up and restores a save
 * plainly and encrypted, places both ad kinds, reports the screen size in dp, and sends one
 * purchase event and one upload. Other test classes reuse the activity and helpers, so changes
 * here reach them too.
 */
package belvatia.co.jp.bwgext;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.ViewGroup;

import belvatia.co.jp.bwgext.adbrixrm.BWGAdBrixRm;
import belvatia.co.jp.bwgext.ads.BWGRectangleAds;
import belvatia.co.jp.bwgext.ads.BWGSmartBannerAds;
import belvatia.co.jp.bwgext.drive.MyDriverHelper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.Task;
import com.igaworks.v2.core.retry.RetryUploader;
import com.igaworks.v2.core.retry.UploadRequest;
import com.sun.net.httpserver.HttpServer;

import localdrive.LocalDriveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays the game's part for the plug-in under Robolectric, then runs each job once and prints
 * what comes back. Run it with
 * {@code mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's activity: forwards activity results and lifecycle calls to the plug-in. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The account chooser's answer arrives here, and this call is how it reaches
            // MyDriverHelper during signIn.
            MyDriverHelper.callProcessOnActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onPause() {
            super.onPause();
            BWGRectangleAds.CallOnPause();
            BWGSmartBannerAds.CallOnPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            BWGRectangleAds.CallOnResume();
            BWGSmartBannerAds.CallOnResume();
        }

        @Override
        protected void onDestroy() {
            // Ads are destroyed before the activity tears itself down. In pause and resume the
            // activity's own handler runs first.
            BWGRectangleAds.CallOnDestroy();
            BWGSmartBannerAds.CallOnDestroy();
            super.onDestroy();
        }
    }

    /** Waits for a task while the main looper runs, as the UI thread would. */
    public static <T> Task<T> await(Task<T> task) throws InterruptedException {
        // Idling the main looper runs callbacks posted to the UI thread, which Robolectric
        // otherwise holds back, and the sleep gives executor threads time to work. The loop caps
        // the wait at 1000 rounds of 10 ms, about ten seconds, then returns the task even if it is
        // still unfinished.
        for (int i = 0; i < 1000 && !task.isComplete(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs listeners that the task's completion posted to the main looper.
        shadowOf(getMainLooper()).idle();
        return task;
    }

    /** The user answers the account chooser that sign-in started. */
    public static void chooseAccount(Activity activity, int resultCode, String accountName) {
        // Idle first, so that code sign-in posted to the main looper has started the chooser.
        shadowOf(getMainLooper()).idle();
        // Takes the latest activity started for result. If sign-in started none, this is null and
        // the next line throws NullPointerException.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chosen name travels in the KEY_ACCOUNT_NAME extra. Passing RESULT_CANCELED with a
        // null name is how the tests cancel sign-in.
        shadowOf(activity).receiveResult(chooser.intent, resultCode,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
    }

    /** Points a new helper at the Drive replacement and signs in. */
    public static MyDriverHelper signIn(Activity activity, LocalDriveServer drive) throws Exception {
        MyDriverHelper helper = new MyDriverHelper();
        // The Drive root is pointed at the LocalDriveServer before init and sign-in run.
        helper.DriveRootUrl = drive.getRootUrl();
        helper.init(activity);
        // Sign-in is started, then the chooser is answered, then the task is awaited. getResult
        // rethrows a failed sign-in, so the calling test fails.
        Task<MyDriverHelper> signIn = helper.SetupGoogleSignIn();
        chooseAccount(activity, Activity.RESULT_OK, "player@example.com");
        await(signIn).getResult();
        return helper;
    }

    /** A local endpoint: answers with each status in turn, then the last; keeps the bodies. */
    public static HttpServer serve(List<String> received, int... statuses) throws IOException {
        // Port 0 lets the system pick a free loopback port, read back later through getAddress.
        // Backlog 0 takes the system default.
        HttpServer endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoint.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            // The reply names the request's position, so "reply 2" means the second request got
            // through.
            byte[] reply = ("reply " + received.size()).getBytes();
            // The n-th request gets statuses[n-1], and once the list runs out the last entry
            // repeats. With 404, 200 the first request gets 404 and every later one 200. With one
            // status, every request gets it.
            exchange.sendResponseHeaders(statuses[Math.min(received.size(), statuses.length) - 1], reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        endpoint.start();
        return endpoint;
    }

    @Test
    public void runsEveryJob() throws Exception {
        // Sends Android log output to standard output, so the log lines appear beside the printed
        // steps.
        ShadowLog.stream = System.out;
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LocalDriveServer drive = new LocalDriveServer();
        MyDriverHelper helper = signIn(activity, drive);
        System.out.println("1 signed in: " + helper.DriveServiceAccount);
        // The checks return an empty string when nothing is found, so the folder and file are
        // created only when missing.
        String folder = await(helper.checkRootDir()).getResult();
        if (folder.isEmpty()) {
            folder = await(helper.createRootDir()).getResult();
        }
        String fileId = await(helper.checkAppFile("save.dat", folder)).getResult();
        if (fileId.isEmpty()) {
            fileId = await(helper.createAppFile("save.dat", folder)).getResult();
        }
        System.out.println("2-3 app folder " + folder + ", app file " + fileId);

        File local = new File(activity.getFilesDir(), "save.dat");
        Files.writeString(local.toPath(), "level=7;gold=1200");
        File restored = new File(activity.getFilesDir(), "restored.dat");
        await(helper.updateAppFile(fileId, "save.dat", local.getPath())).getResult();
        await(helper.downloadAppFile(fileId, restored.getPath())).getResult();
        System.out.println("4 Drive holds \"" + new String(drive.getContent(fileId)) + "\", restored \""
                + Files.readString(restored.toPath()) + "\"");
        // A fixed AES key. ECB with PKCS5 padding needs no IV, so the one Cipher is reinitialised
        // with just the key for each direction.
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        await(helper.updateAppCrypted(fileId, "save.dat", local.getPath(), cipher)).getResult();
        // The cipher is switched to decryption only after the upload task has been awaited,
        // because the upload still uses it in encrypt mode.
        cipher.init(Cipher.DECRYPT_MODE, key);
        await(helper.downloadAppCrypted(fileId, restored.getPath(), cipher)).getResult();
        System.out.println("5 Drive holds " + drive.getContent(fileId).length + " encrypted bytes, restored \""
                + Files.readString(restored.toPath()) + "\"");
        // The Drive server is stopped here because nothing after this point uses it.
        drive.stop();

        BWGRectangleAds.CreateAdView("rectangle-unit", activity, new AdSize(300, 250), 0, 0, 0, 0);
        BWGRectangleAds.showRectangleAdBanner(activity, -10, 15);
        BWGSmartBannerAds.CreateAdView("banner-unit", activity, AdSize.SMART_BANNER);
        BWGSmartBannerAds.showRectangleAdBanner(activity);
        // Both ad helpers add their views to the activity's content frame, so its children are the
        // ad views in creation order.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getChildAt(i).getLayoutParams();
            System.out.println("6-7 ad view " + i + " shown=" + content.getChildAt(i).isShown() + ", margins "
                    + params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin);
        }
        PointF screen = BWGSmartBannerAds.getFullHeightInPoint(activity);
        System.out.println("7 screen in dp: " + screen.x + " x " + screen.y);

        // The purchase shows up in the printed log under the tag AbxCommon, which BWGAdBrixRmTest
        // reads.
        BWGAdBrixRm.purchaseEvent("T-1", "order-1", "Gems", 120.0, 1);
        HttpServer endpoint = serve(new ArrayList<>(), 200);
        // common.request_datetime is the field the uploader replaces when it retries, as
        // RetryUploaderTest checks.
        JSONObject events = new JSONObject().put("common", new JSONObject().put("request_datetime", "2026-01-01"));
        new RetryUploader(new RetryUploader.RetryListener() {
            @Override
            public void onSuccess(String response) {
                System.out.println("9 upload succeeded: " + response);
            }

            @Override
            public void onFailure() {
                System.out.println("9 upload failed");
            }
        }).sendWithRetry(new UploadRequest("http://127.0.0.1:" + endpoint.getAddress().getPort() + "/events", events));
        endpoint.stop(0);
    }
}
