/*
 * Runs the scope screen. The back camera opens when the preview surface is created, each preview
 * frame goes through PreviewFrameListener into previewBuffer, and a ScopeView overlay, built once
 * the surface has a size, draws the frames. The gun index and colour mode come from intent extras
 * that MainActivity sets. Zoom buttons drive a Handler whose ZoomRepeatCallback keeps repeating
 * while longPressing is set. Firing plays the gun's sound with a flash: single-shot guns fire on a
 * tap, looping guns while held. releaseCamera ends the camera session on surface loss, on
 * destruction, or when setup fails.
 */
package com.alrofen.sniperrifle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

/**
 * Game activity
 */
public class GameActivity extends Activity
        implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback,
        View.OnLongClickListener, View.OnTouchListener, GunCatalog {

    /****************************
     * Basic Views
     ****************************/
    Camera camera;
    /**
     * Stays null until surfaceChanged runs with an open camera, which is why the button handlers
     * check it first.
     */
    ScopeView scopeView;

    private FrameLayout container;
    private SurfaceView cameraView;
    private SurfaceHolder surfaceHolder;

    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton shootButton;

    /**
     * Created together with the field so that it already exists when onCreate builds the Handler
     * on it.
     */
    private Handler.Callback handlerCallback = new ZoomRepeatCallback(this);
    Handler handler;

    /****************************
     * State fields
     ****************************/
    private GunSpec gun;
    /**
     * Index into guns taken from the gun_id extra; an index outside the array makes onCreate
     * throw.
     */
    private int gunId;
    /**
     * Colour mode 0–3 from the mode extra. PreviewFrameListener reads it on every frame, and
     * surfaceChanged reads it to pick the overlay image.
     */
    int mode;
    /**
     * Set by onLongClick and cleared on any touch-up; ZoomRepeatCallback reposts zoom messages
     * only while it is true.
     */
    boolean longPressing;
    private boolean autoFocusSupported;

    /****************************
     * Image buffer
     ****************************/
    Camera.Size previewSize;
    /**
     * Holds one frame of ARGB pixels, sized previewSize.width × previewSize.height. It is refilled
     * for each frame and handed to ScopeView.
     */
    int[] previewBuffer;

    /****************************
     * Media player
     ****************************/
    private MediaPlayer player;

    /****************************
     * Event listener
     ****************************/
    private final Camera.PreviewCallback previewCallback = new PreviewFrameListener(this);
    private AutoFocusListener autoFocusListener;


    /**
     * Synchronized and null-checked, so a second call from surfaceDestroyed, onDestroy or the
     * setup failure path does nothing. The preview callback is cleared first so that no more
     * frames are delivered to PreviewFrameListener before the camera is released.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /****************************
     * Button listeners
     ****************************/

    public void clickCamera(View v) {
        // Autofocus runs only if surfaceCreated found FOCUS_MODE_AUTO in the supported modes.
        if (autoFocusSupported && camera != null) {
            camera.autoFocus(autoFocusListener);
        }
    }

    public void clickZoomFire(View v) {
        // Looping guns fire only by long press; a tap just shows a hint.
        if (gun.looping) {
            Toast.makeText(this, getString(R.string.long_press_to_fire), Toast.LENGTH_SHORT).show();
        } else {
            // The button stays disabled until onCompletion runs, so another tap cannot restart the
            // sound while it plays.
            shootButton.setEnabled(false);
            player.start();
            if (scopeView != null) {
                scopeView.setFlashVisible(true);
            }
        }
    }

    // scopeView is null when surfaceChanged found no camera, so zoom and flash are skipped.
    public void clickZoomIn(View v) {
        if (scopeView != null) {
            scopeView.zoomIn();
        }
    }

    public void clickZoomOut(View v) {
        if (scopeView != null) {
            scopeView.zoomOut();
        }
    }

    /****************************
     * Listener
     ****************************/

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only single-shot guns disabled the button in clickZoomFire, so only they re-enable it
        // and clear the flash here.
        if (!gun.looping) {
            shootButton.setEnabled(true);
            if (scopeView != null) {
                scopeView.setFlashVisible(false);
            }
        }
    }


    /****************************
     * Life Cycle
     ****************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras default to 0, which is the first gun and gray mode.
        gunId = intent.getIntExtra("gun_id", 0);
        mode = intent.getIntExtra("mode", 0);
        gun = guns[gunId];
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        container = (FrameLayout) findViewById(R.id.container);
        zoomInButton = (ImageButton) findViewById(R.id.zoom_in);
        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
        shootButton = (ImageButton) findViewById(R.id.shoot);
        // Touch and long-click listeners work together to give hold behaviour: onLongClick starts
        // a hold, and onTouch sees the release.
        zoomInButton.setLongClickable(true);
        zoomOutButton.setLongClickable(true);
        shootButton.setLongClickable(true);

        zoomInButton.setOnTouchListener(this);
        zoomOutButton.setOnTouchListener(this);
        shootButton.setOnTouchListener(this);
        zoomInButton.setOnLongClickListener(this);
        zoomOutButton.setOnLongClickListener(this);
        shootButton.setOnLongClickListener(this);

        surfaceHolder = cameraView.getHolder();
        // Push-buffer surfaces are what the camera preview required on older platform versions;
        // newer versions ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering here starts the camera chain: surfaceCreated opens the camera, and
        // surfaceChanged then builds the scope view.
        surfaceHolder.addCallback(this);

        autoFocusListener = new AutoFocusListener(this);
        handler = new Handler(handlerCallback);

        // Setup player
        player = MediaPlayer.create(this, gun.soundRes);
        if (gun.looping) {
            player.setLooping(true);
        }
        player.setOnCompletionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released first, then the overlay bitmaps and the player. scopeView exists
        // only if surfaceChanged ran with a camera.
        releaseCamera();
        if (scopeView != null) {
            scopeView.recycleBitmaps();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /****************************
     * Button event listeners
     ****************************/

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.zoom_in) {
            // Message 0 zooms in and 1 zooms out. ZoomRepeatCallback reposts it every 50 ms while
            // longPressing is true.
            handler.sendEmptyMessage(0);
        } else if (view.getId() == R.id.zoom_out) {
            handler.sendEmptyMessage(1);
        } else if (view.getId() == R.id.shoot) {
            // Single-shot guns ignore a long press on fire; they fire through clickZoomFire
            // instead.
            if (gun.looping) {
                player.start();
                if (scopeView != null) {
                    scopeView.setFlashVisible(true);
                }
            }
        }
        // Set for every button, so that onTouch treats the next release as the end of a hold.
        longPressing = true;
        // Returning true consumes the long press, so the view does not also perform its click on
        // release.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch-up clears longPressing, which stops the repeating zoom messages after at
        // most one more step.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.zoom_in) {
            } else if (view.getId() == R.id.zoom_out) {
            } else if (view.getId() == R.id.shoot) {
                // A plain tap leaves playback to onCompletion.
                if (longPressing) {
                    player.pause();
                    if (scopeView != null) {
                        scopeView.setFlashVisible(false);
                    }
                }
            }
            longPressing = false;
        }
        // Returning false keeps the view's own touch handling, which is what detects clicks and
        // long clicks.
        return false;
    }

    /****************************
     * Callback of surface changes
     ****************************/

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Runs on every surface change but builds the overlay only once, and only if
        // surfaceCreated opened a camera.
        if (scopeView == null && camera != null) {
            scopeView = new ScopeView(this);
            // This is the preview size actually set, so the scope bitmap matches the dimensions of
            // the frame buffer.
            Camera.Size size = camera.getParameters().getPreviewSize();
            String layer;
            // Modes: 0 gray, 1 color, 2 green, 3 red
            switch (this.mode) {
                case 0:
                case 1:
                    layer = gun.colorImage;
                    break;
                case 2:
                    layer = gun.greenImage;
                    break;
                case 3:
                    layer = gun.redImage;
                    break;
                default:
                    layer = gun.colorImage;
                    break;
            }
            // The surface height becomes the overlay height; ScopeView scales the gun image and
            // the scope geometry to it.
            scopeView.setup(layer, height, size.width, size.height,
                    gun.scopeRadius, gun.scopeCenterX, gun.scopeCenterY);
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            // Added after the camera surface, so it is drawn on top of it.
            container.addView(scopeView, lps);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Any exception below, including a camera that is busy, lands in the catch, which
            // releases whatever was opened.
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes != null) {
                    autoFocusSupported = modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                } else {
                    autoFocusSupported = false;
                }
                // Preview and picture sizes are both chosen from the largest sizes within the
                // 800×600 bound.
                previewSize = CameraUtils.pickPreviewSize(parameters.getSupportedPreviewSizes(), 800, 600);
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    // One int per pixel, which is what the converters in CameraUtils write.
                    previewBuffer = new int[previewSize.width * previewSize.height];
                } else {
                    Toast.makeText(this, "Preview Camera Error: code 0x1", Toast.LENGTH_LONG).show();
                }
                Camera.Size pictureSize = CameraUtils.pickPreviewSize(parameters.getSupportedPictureSizes(), 800, 600);
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    Toast.makeText(this, "Preview Camera Error: code 0x2", Toast.LENGTH_LONG).show();
                }
                // Parameters take effect only once they are set back on the camera. The callback
                // and preview start afterwards so that frames arrive at the chosen size.
                camera.setParameters(parameters);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                // Starts a first focus attempt as soon as the preview runs; AutoFocusListener
                // reports the result.
                camera.autoFocus(autoFocusListener);
            } else {
                Toast.makeText(this, "No Camera found!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Fail to connect to camera service, " +
                    "Try again latter! (Restart your device may solve this problem)", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }
}
