/*
 * Drives the game screen under Robolectric the way a player reaches it. play() picks a gun and
 * mode on MainActivity, clicks Enter and takes the started Intent. It registers the gun's sound
 * length with the shadow media player, builds GameActivity from that Intent, and fires the surface
 * callbacks by hand. Each test then checks camera setup, preview drawing, zoom, firing, focus or
 * teardown through the activity's fields and shadows, and the last three tests call CameraUtils
 * and ScopeView directly. play() sets controller and holder, so tests that destroy the activity or
 * its surface must call it first.
 */
package com.alrofen.sniperrifle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 7 to 12: the game screen, started from the Intent that MainActivity's Enter builds, with
 * the test playing the phone's part. Then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    /**
     * Length in milliseconds given to every gun sound in play(), so a single shot ends after
     * SHOT_MS of looper time; tests wait SHOT_MS + 50 to be past that end.
     */
    private static final int SHOT_MS = 250;

    /**
     * Holds the latest game; a test that plays a second game destroys the first through it before
     * play() replaces it.
     */
    private ActivityController<GameActivity> controller;
    /**
     * Fake holder of the latest game's camera view, kept so a test can later send surfaceDestroyed
     * to the same callbacks play() fed.
     */
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    /** Starts the game as the player would, then creates and sizes its surface. */
    private GameActivity play(int gun, int mode, int surfaceHeight) {
        // The game gets its extras from the Intent Enter really builds, not from hand-set ones.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) main.findViewById(R.id.guns)).setSelection(gun);
        ((Spinner) main.findViewById(R.id.modes)).setSelection(mode);
        // Runs posted main-looper work so the two selections have taken effect before Enter is
        // clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.enter).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Gives the chosen gun's raw resource URI a length of SHOT_MS and no preparation delay
        // (the 0), so a shadow player using that source has a known duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                        + main.getPackageName() + "/" + GunCatalog.guns[gun].soundRes),
                new ShadowMediaPlayer.MediaInfo(SHOT_MS, 0));
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = controller.get();
        // Robolectric's SurfaceView never gets a real surface, so each registered callback is
        // called by hand; surfaceChanged reports a width twice the height, e.g. 1154 x 577 for
        // play(0, 3, 577).
        holder = shadowOf((SurfaceView) game.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, surfaceHeight * 2, surfaceHeight);
        }
        // Lets work posted by the callbacks run before a test looks at the camera or the scope.
        shadowOf(getMainLooper()).idle();
        return game;
    }

    /**
     * Reads a private field by name; the caller's assignment or cast picks T, so a wrong name or
     * type fails the test with an exception.
     */
    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /**
     * Sends only an ACTION_UP at (0, 0), with no matching down, to end a long press started by
     * performLongClick.
     */
    private static void release(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Renders the scope at its measured size into an ARGB_8888 bitmap so tests can compare single
     * pixels.
     */
    private static Bitmap drawn(ScopeView scope) {
        Bitmap bitmap = Bitmap.createBitmap(scope.getMeasuredWidth(), scope.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        scope.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void surfaceOpensTheCameraAndBuildsTheScopeWithTheModesOverlay() throws Exception {
        // The parameters are set on a camera opened and released here; the test relies on them
        // still being in place when the game opens the camera.
        Camera offered = Camera.open();
        Camera.Parameters parameters = offered.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(800, 600);
        offered.setParameters(parameters);
        offered.release();

        GameActivity game = play(0, 3, 577);
        Camera.Size preview = game.camera.getParameters().getPreviewSize();
        // 800x600 is taken over 1280x720, the rule checked in
        // previewSizeIsTheLargestWithin800x600OrElseTheLargest.
        assertEquals(800, preview.width);
        assertEquals(600, preview.height);
        // One buffer entry per preview pixel: 800 * 600 = 480000.
        assertEquals(800 * 600, game.previewBuffer.length);
        assertTrue(shadowOf(game.camera).isPreviewing());
        assertTrue(shadowOf(game.camera).hasRequestedAutoFocus());
        FrameLayout container = game.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertSame(game.scopeView, container.getChildAt(0));
        // mode 3 draws gun_a_r.png, whose red body lies below the scope circle
        Bitmap red = BitmapFactory.decodeStream(game.getAssets().open("gun_a_r.png"));
        // Compares the point 10 across and 40 above the bottom of the 577-high surface with the
        // same point of the asset.
        assertEquals(red.getPixel(10, 577 - 40), drawn(game.scopeView).getPixel(10, 577 - 40));
    }

    @Test
    public void aCameraThatFailsToSetUpIsReleasedAndNoScopeIsBuilt() {
        Camera offered = Camera.open();
        Camera.Parameters parameters = offered.getParameters();
        // An empty preview-size list makes the game's camera setup fail; the toast, null camera
        // and scope, and empty container follow from that.
        parameters.set("preview-size-values", "");
        offered.setParameters(parameters);
        offered.release();

        GameActivity game = play(0, 0, 577);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail to connect to camera service"));
        assertNull(game.camera);
        assertNull(game.scopeView);
        assertEquals(0, ((FrameLayout) game.findViewById(R.id.container)).getChildCount());
        // zoom and fire still answer without a scope
        game.findViewById(R.id.zoom_in).performClick();
        game.findViewById(R.id.zoom_out).performLongClick();
        game.findViewById(R.id.shoot).performClick();
        // Waits past one shot's length; the shoot button must be enabled again even with no scope.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SHOT_MS + 50));
        assertTrue(game.findViewById(R.id.shoot).isEnabled());
    }

    @Test
    public void previewFramesReachTheScopeInColourOrGray() {
        // NV21 Y=81, U=90, V=240 is pure red
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The first 640*480 bytes are luma; the rest is chroma in pairs, V before U, as NV21
        // stores it.
        Arrays.fill(frame, 0, 640 * 480, (byte) 81);
        for (int i = 640 * 480; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        GameActivity colour = play(0, 1, 577);
        shadowOf(colour.camera).invokePreviewCallback(frame);
        // Red in colour mode 1 gives 0xFFFE0000; gray mode 0 below shows only the luma 81, which
        // is 0x51, in all three channels.
        assertEquals(0xFFFE0000, drawn(colour.scopeView).getPixel(327, 297));
        controller.destroy();

        GameActivity gray = play(0, 0, 577);
        shadowOf(gray.camera).invokePreviewCallback(frame);
        assertEquals(0xFF515151, drawn(gray.scopeView).getPixel(327, 297));
    }

    @Test
    public void zoomStepsByTapAndRepeatsWhileHeld() {
        GameActivity game = play(0, 0, 577);
        View zoomIn = game.findViewById(R.id.zoom_in);
        // scale starts at its least value; one tap in and one tap out move it by 0.1 each way.
        float least = field(game.scopeView, "scale");
        zoomIn.performClick();
        assertEquals(least + 0.1f, (float) field(game.scopeView, "scale"), 1e-4);
        game.findViewById(R.id.zoom_out).performClick();
        assertEquals(least, (float) field(game.scopeView, "scale"), 1e-4);

        zoomIn.performLongClick();
        // After 200 ms held, scale must have risen by more than 0.35, so more than three steps
        // ran; after release, at most one further step may land in the next second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        float held = field(game.scopeView, "scale");
        assertTrue(held > least + 0.35f);
        release(zoomIn);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue((float) field(game.scopeView, "scale") <= held + 0.1f + 1e-4);
    }

    @Test
    public void aSingleShotPlaysOnceAndTheLoopingGunFiresOnlyWhileHeld() {
        GameActivity rifle = play(0, 0, 577);
        View shoot = rifle.findViewById(R.id.shoot);
        // A tap on gun 0 plays once, disables the button and sets a flash; after SHOT_MS + 50 the
        // sound has ended, the button is enabled and the flash is cleared.
        shoot.performClick();
        MediaPlayer player = field(rifle, "player");
        assertTrue(player.isPlaying());
        assertFalse(shoot.isEnabled());
        assertTrue(field(rifle.scopeView, "currentFlash") != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SHOT_MS + 50));
        assertFalse(player.isPlaying());
        assertTrue(shoot.isEnabled());
        assertNull(field(rifle.scopeView, "currentFlash"));
        controller.destroy();

        // Gun 5 loops: a tap only shows the long_press_to_fire toast, a long press keeps it
        // playing through three shot lengths, and ACTION_UP stops it and clears the flash with no
        // idling in between.
        GameActivity machineGun = play(5, 0, 465);
        View trigger = machineGun.findViewById(R.id.shoot);
        // Fetched before firing, so the same player object is checked across press and release.
        MediaPlayer loop = field(machineGun, "player");
        trigger.performClick();
        assertEquals(machineGun.getString(R.string.long_press_to_fire), ShadowToast.getTextOfLatestToast());
        assertFalse(loop.isPlaying());
        trigger.performLongClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SHOT_MS * 3));
        assertTrue(loop.isPlaying());
        assertTrue(field(machineGun.scopeView, "currentFlash") != null);
        release(trigger);
        assertFalse(loop.isPlaying());
        assertNull(field(machineGun.scopeView, "currentFlash"));
    }

    @Test
    public void tapOnTheCameraFocusesAndTellsTheResult() {
        GameActivity game = play(0, 0, 577);
        View cameraView = game.findViewById(R.id.camera_view);
        cameraView.performClick();
        // Each tap asks for focus; the test answers through the shadow callback, success then
        // failure, and the latest toast must follow each answer.
        shadowOf(game.camera).invokeAutoFocusCallback(true, game.camera);
        assertEquals(game.getString(R.string.lock_done), ShadowToast.getTextOfLatestToast());
        cameraView.performClick();
        shadowOf(game.camera).invokeAutoFocusCallback(false, game.camera);
        assertEquals(game.getString(R.string.lock_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingReleasesTheCameraTheBitmapsAndThePlayer() {
        GameActivity game = play(0, 0, 577);
        Camera camera = game.camera;
        ScopeView scope = game.scopeView;
        // Destroying the surface alone must release the camera and null the field; the bitmaps and
        // player are checked only after the activity is paused, stopped and destroyed.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
        assertNull(game.camera);
        // Fetched before destroy so its shadow state can still be read afterwards.
        MediaPlayer player = field(game, "player");
        controller.pause().stop().destroy();
        assertTrue(((Bitmap) field(scope, "baseImage")).isRecycled());
        assertTrue(((Bitmap) field(scope, "scopeLayer")).isRecycled());
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void previewSizeIsTheLargestWithin800x600OrElseTheLargest() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480),
                camera.new Size(1920, 1080), camera.new Size(800, 600), camera.new Size(320, 240));
        // 800x600 is the largest size within 800x600 in this list and is chosen; in the second
        // list none fits, so the largest, 1920 wide, is taken.
        Camera.Size fits = CameraUtils.pickPreviewSize(sizes, 1920, 1080);
        assertEquals(800, fits.width);
        List<Camera.Size> tooLarge = Arrays.asList(camera.new Size(1280, 720),
                camera.new Size(1920, 1080));
        assertEquals(1920, CameraUtils.pickPreviewSize(tooLarge, 800, 600).width);
    }

    @Test
    public void framesConvertToArgbPixelByPixel() {
        // 2x2 NV21: luma 16, 81, 235, 128; one V,U pair, neutral chroma
        byte[] frame = {16, 81, (byte) 235, (byte) 128, (byte) 128, (byte) 128};
        int[] colour = new int[4];
        CameraUtils.nv21ToArgb(frame, colour, 2, 2);
        // Colour conversion maps luma 16 to black, 81 to 0x4B and 235 to 0xFE; gray copies the
        // luma into each channel, 16 to 0x10 and 235 to 0xEB, so it must read the byte unsigned
        // since 235 is stored as -21.
        assertEquals(0xFF000000, colour[0]);
        assertEquals(0xFF4B4B4B, colour[1]);
        assertEquals(0xFFFEFEFE, colour[2]);
        int[] gray = new int[4];
        CameraUtils.grayToArgb(frame, gray, 2, 2);
        assertEquals(0xFF101010, gray[0]);
        assertEquals(0xFFEBEBEB, gray[2]);
    }

    @Test
    public void zoomStaysBetweenTheMinimumAndEight() {
        // The MainActivity is never set up; the scope only needs it as a Context.
        ScopeView scope = new ScopeView(Robolectric.buildActivity(MainActivity.class).get());
        // target 1300 over a 640x480 preview: the preview fills the height at 1300 / 480
        scope.setup("gun_a.png", 1300, 640, 480, 180, 327, 297);
        // At the start zoomOut must not drop below 1300 / 480, about 2.708; a hundred 0.1 steps
        // from there would pass 8, so the result shows the cap.
        scope.zoomOut();
        assertEquals(1300f / 480, (float) field(scope, "scale"), 1e-4);
        for (int i = 0; i < 100; i++) {
            scope.zoomIn();
        }
        assertEquals(8.0f, (float) field(scope, "scale"), 1e-4);
    }
}
