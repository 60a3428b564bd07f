/*
 * Runs a service that keeps a draggable recorder control on screen as a WindowManager overlay,
 * along with a hidden removal target that appears during a long-press drag. Touches on the
 * collapsed icon move the widget, open or close the expanded menu, or stop the service when the
 * widget is dropped on the target. On release, the widget snaps to the nearer horizontal edge
 * through a CountDownTimer animation. Menu buttons start transparent activities for recording,
 * screenshots and settings, and the static recordState and Utilsa flags are shared with those
 * activities. onStartCommand makes the service foreground and registers a "LOCK" broadcast that
 * acts like a tap on the floating button.
 */
package com.fenvodor.mobilescreenrecorder.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvodor.mobilescreenrecorder.COM_IMPETUS_FloatingPlayTrans;
import com.fenvodor.mobilescreenrecorder.COM_IMPETUS_ScreenCapture;
import com.fenvodor.mobilescreenrecorder.COM_IMPETUS_SettingActivity;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.fenvodor.mobilescreenrecorder.R;
import com.fenvodor.mobilescreenrecorder.util.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FloatingControlService extends Service implements View.OnClickListener {

    public MediaProjection mMediaProjection;
    public WindowManager mWindowManager;
    public View mFloatingWidgetView, removeFloatingWidgetView;
    /**
     * Touch-down snapshot: the raw finger position and the widget's window x/y when the gesture
     * began. ACTION_MOVE and ACTION_UP measure their offsets from these values, so they are only
     * meaningful after an ACTION_DOWN.
     */
    public int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Display size in pixels. It is filled in onCreate and refreshed on each configuration change,
     * and every edge snap, clamp and removal-target placement reads it, so it must be current
     * before those run.
     */
    public Point szWindow = new Point();
    public MediaProjectionManager mMediaProjectionManager;
    public ImageReader mImageReader;
    public VirtualDisplay mVirtualDisplay;
    public static final String BIND = "com.rec.screen.services.FloatingControlService.BIND";
    private static final String NATIVE_PROCESS_NAME = "asl-native";
    public static final int TS_STREAM_TYPE_HDMV_DTS = 0x82;
    private static final String SCREENSHOT_FOLDER = "/sdcard/screens/";
    private static final int PORT = 42380;
    private static final int TIMEOUT = 1000;
    public static boolean isCapturing = false;
    /**
     * Created together with the service instance and released in onDestroy, so it must not be used
     * after the service is destroyed.
     */
    final private ToneGenerator beeper = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    public View expandedView;
    RelativeLayout rel;
    RelativeLayout root_container;
    public View collapsedView;
    /**
     * Handed to every client in onBind. Clients use it to reach this instance directly, and the
     * service stops itself when they unbind.
     */
    private IBinder binder = new ServiceBinder();
    public ImageView play_pause_btn, screenshot_btn, remove_image_view;
    public static ImageView btnsetting, close_expanded_view, collapsed_iv;
    ImageView floatingButton;
    public static Chronometer chronometer;
    private boolean isLeft = true;
    private boolean show = false;
    private Button btnOut;
    private Button btnRecorder;
    private Button btnSetting;
    private Button btnShoot;
    private Button btnStop;
    private WebView webview;
    public ImageReader.OnImageAvailableListener mImageListener;
    public MediaScannerConnection.OnScanCompletedListener mScanListener;
    private static Intent screenshotPermission = null;
    public static int NOTIFICATION_ID = 456;
    /**
     * Window type for both overlays. It is set in onCreate before either addView call, because the
     * LayoutParams built there copy it.
     */
    int LAYOUT_FLAG;
    Context context;
    public static int flag;
    /**
     * Shared recording toggle: 0 means idle and 1 means recording started from the widget. It is
     * static, so its value outlives one service instance.
     */
    static public int recordState = 0;
    /**
     * Registered only when recording starts from the menu, and unregistered in stopRecorder. Its
     * action string must match the filter passed at registration.
     */
    private BroadcastReceiver mStopActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.rec.screen.action.STOP".equals(intent.getAction())) {
                stopRecordingAndOpenFile(context);
            }
        }
    };


    /**
     * Turns any "LOCK" broadcast into a click on the floating button, which collapses the expanded
     * menu. It is ignored when the widget has not been inflated.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (floatingButton != null) {
                floatingButton.performClick();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mMediaProjection = Permission.mProjection;
        // Fills szWindow before any view is added, so the drag and clamp logic always has a size
        // to work with.
        getWindowManagerDefaultDisplay();

        // From Android O on, overlays from apps must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The order matters: both overlays are inflated first, and only then are listeners
        // attached. The listeners look up child views and the remove image, which would be null
        // before inflation.
        addRemoveView(layoutInflater);
        addFloatingWidgetView(layoutInflater);
        implementClickListeners();
        implementTouchListenerToFloatingWidgetView();
    }

    /**
     * Adds the removal-target overlay in the hidden state and returns its image. Only a long-press
     * drag in the touch listener makes it visible, and ACTION_UP hides it again.
     */
    private View addRemoveView(LayoutInflater inflater) {
        removeFloatingWidgetView = inflater.inflate(R.layout.com_impetus_remove_floating_buttons, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are pixel offsets from the top-left corner.
        // The drag, clamp and snap arithmetic assumes exactly this.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        removeFloatingWidgetView.setVisibility(View.GONE);
        remove_image_view = removeFloatingWidgetView.findViewById(R.id.remove_img);
        mWindowManager.addView(removeFloatingWidgetView, params);
        return remove_image_view;
    }

    /*  Add Floating Widget View to Window Manager*/
    private void addFloatingWidgetView(LayoutInflater inflater) {
        mFloatingWidgetView = inflater.inflate(R.layout.com_impetus_floating_buttons, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The widget starts at the left edge, 100 pixels from the top.
        params.x = 0;
        params.y = 100;
        mWindowManager.addView(mFloatingWidgetView, params);

        collapsedView = mFloatingWidgetView.findViewById(R.id.collapse_view);
        expandedView = mFloatingWidgetView.findViewById(R.id.expanded_container);
        rel = mFloatingWidgetView.findViewById(R.id.rel);
        play_pause_btn = mFloatingWidgetView.findViewById(R.id.btnstop);
        screenshot_btn = mFloatingWidgetView.findViewById(R.id.screenshot);
        close_expanded_view = mFloatingWidgetView.findViewById(R.id.close_expanded_view);
        btnsetting = mFloatingWidgetView.findViewById(R.id.btnsetting);
        floatingButton = mFloatingWidgetView.findViewById(R.id.floating_widget_image_view);
        chronometer = mFloatingWidgetView.findViewById(R.id.simpleChronometer);
        collapsed_iv = mFloatingWidgetView.findViewById(R.id.collapsed_iv);

        // Button sizes scale with screen width from a 1080-pixel design. For example, a
        // 720-pixel-wide screen gives 720*110/1080 = 73 pixels after integer division.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(screenWidth * 110 / 1080, screenWidth * 110 / 1080);
        play_pause_btn.setLayoutParams(relativeLayoutParams);
        screenshot_btn.setLayoutParams(relativeLayoutParams);
        btnsetting.setLayoutParams(relativeLayoutParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth * 110 / 1080, screenWidth * 110 / 1080);
        close_expanded_view.setLayoutParams(layoutParams);

        // The collapsed icon is 190 by 130 design pixels, scaled the same way. On a 1080-wide
        // screen it stays 190 by 130.
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(screenWidth * 190 / 1080, screenWidth * 130 / 1080);
        collapsed_iv.setLayoutParams(relativeLayoutParams1);
        chronometer.setVisibility(View.GONE);

    }


    /**
     * Below API 13 the size comes from the older getWidth/getHeight calls, otherwise from getSize.
     * Both write into the shared szWindow.
     */
    private void getWindowManagerDefaultDisplay() {
        if (Build.VERSION.SDK_INT < 13) {
            szWindow.set(mWindowManager.getDefaultDisplay().getWidth(), mWindowManager.getDefaultDisplay().getHeight());
        } else {
            mWindowManager.getDefaultDisplay().getSize(szWindow);
        }
    }

    private void implementTouchListenerToFloatingWidgetView() {
        //Drag and move floating view using user's touch action.


        View collapseView = mFloatingWidgetView.findViewById(R.id.collapsed_iv);
        // The fields below belong to this single listener and persist across events, which lets
        // one gesture carry its timing, long-press and drop-target state from DOWN to UP.
        collapseView.setOnTouchListener(new View.OnTouchListener() {

            long time_start = 0, time_end = 0;
            boolean isLongClick = false, inBounded = false;
            int remove_img_width = 0, remove_img_height = 0;

            // Created while onCreate is running, so the long-press runnable is posted to that same
            // thread's queue and does not race with onTouch.
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {

                    isLongClick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This is the widget window's own params object. Changes to it take effect only
                // when updateViewLayout is called.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_OUTSIDE:
                        //Touch outside the widget collapses the expanded menu
                        collapsedView.setVisibility(View.VISIBLE);
                        expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                        expandedView.setVisibility(View.INVISIBLE);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        time_start = System.currentTimeMillis();
                        // When the finger stays down for 600 ms, isLongClick becomes true, which
                        // lets ACTION_MOVE show the removal target. ACTION_UP cancels the callback
                        // if it has not fired yet.
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        // The target image's layout size is saved here so ACTION_UP can put it
                        // back.
                        remove_img_width = remove_image_view.getLayoutParams().width;
                        remove_img_height = remove_image_view.getLayoutParams().height;

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Every release clears the long-press state, hides the target, restores
                        // its size and cancels a pending long-press callback, whatever happened
                        // during the gesture.
                        isLongClick = false;
                        removeFloatingWidgetView.setVisibility(View.GONE);
                        remove_image_view.getLayoutParams().height = remove_img_height;
                        remove_image_view.getLayoutParams().width = remove_img_width;
                        handler_longClick.removeCallbacks(runnable_longClick);

                        // The menu buttons, collapsed icon and chronometer are laid out
                        // differently depending on which half of the screen the finger was lifted
                        // in, to match the edge the widget is about to snap to. All sizes use the
                        // same screenWidth/1080 scaling.
                        if (x_cord > getResources().getDisplayMetrics().widthPixels / 2){
                            Log.e("AAA", "Greater X");
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            relativeLayoutParams.leftMargin = screenWidth * 100 / 1080;
                            // The top margin on the play button is skipped when Build.BRAND equals
                            // "letv", ignoring case.
                            if (!Build.BRAND.equalsIgnoreCase("letv")) {
                                relativeLayoutParams.topMargin = screenWidth * 30 / 1080;
                            }
                            play_pause_btn.setLayoutParams(relativeLayoutParams);

                            LinearLayout.LayoutParams relativeLayoutParams1 = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            relativeLayoutParams1.rightMargin = screenWidth * 30 / 1080;
                            relativeLayoutParams1.gravity = Gravity.CENTER;
                            screenshot_btn.setLayoutParams(relativeLayoutParams1);

                            LinearLayout.LayoutParams relativeLayoutParams2 = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            relativeLayoutParams2.leftMargin = screenWidth * 100 / 1080;
                            relativeLayoutParams2.topMargin = screenWidth * 30 / 1080;
                            btnsetting.setLayoutParams(relativeLayoutParams2);

                            RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(screenWidth * 186 / 1080, screenWidth * 180 / 1080);
                            relativeLayoutParams3.leftMargin = screenWidth * 170 / 1080;
                            relativeLayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsed_iv.setLayoutParams(relativeLayoutParams3);

                            RelativeLayout.LayoutParams relativeLayoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeLayoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsedView.setLayoutParams(relativeLayoutParams4);


                            RelativeLayout.LayoutParams relativeLayoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeLayoutParams5.leftMargin = screenWidth * 210 / 1080;
                            relativeLayoutParams5.topMargin = screenWidth * 60 / 1080;

                            chronometer.setLayoutParams(relativeLayoutParams5);
                        }
                        else {
                            Log.e("AAA", "Smaller X");
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            relativeLayoutParams.leftMargin = screenWidth * 100 / 1080;
                            if (!Build.BRAND.equalsIgnoreCase("letv")) {
                                relativeLayoutParams.topMargin = screenWidth * 30 / 1080;
                            }
                            play_pause_btn.setLayoutParams(relativeLayoutParams);

                            LinearLayout.LayoutParams relativeLayoutParams1 = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            // On the left side the screenshot button gets a left margin instead of
                            // the right margin used on the right side.
                            relativeLayoutParams1.leftMargin = screenWidth * 230 / 1080;
                            relativeLayoutParams1.gravity = Gravity.CENTER;
                            screenshot_btn.setLayoutParams(relativeLayoutParams1);

                            LinearLayout.LayoutParams relativeLayoutParams2 = new LinearLayout.LayoutParams(screenWidth * 130 / 1080, screenWidth * 130 / 1080);
                            relativeLayoutParams2.leftMargin = screenWidth * 100 / 1080;
                            relativeLayoutParams2.topMargin = screenWidth * 30 / 1080;
                            btnsetting.setLayoutParams(relativeLayoutParams2);

                            RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(screenWidth * 186 / 1080, screenWidth * 180 / 1080);
                            relativeLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
                            collapsed_iv.setLayoutParams(relativeLayoutParams3);

                            RelativeLayout.LayoutParams relativeLayoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeLayoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsedView.setLayoutParams(relativeLayoutParams4);


                            RelativeLayout.LayoutParams relativeLayoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeLayoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);

                            chronometer.setLayoutParams(relativeLayoutParams5);
                        }

                        // Dropping the widget on the removal target stops the service, and
                        // onDestroy then removes both overlays. The break leaves the switch, so
                        // onTouch returns false and the snap logic below is skipped.
                        if (inBounded) {
                            stopSelf();
                            inBounded = false;
                            break;
                        }

                        //Logic to auto-position the widget based on it's x coordinate.

                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        // A gesture counts as a tap when the finger moved less than 5 pixels on
                        // both axes. For example, a move of (3, -4) qualifies, while a move of (6,
                        // 0) does not.
                        if ((Math.abs(x_diff_move) < 5) && (Math.abs(y_diff_move) < 5)) {

                            time_end = System.currentTimeMillis();

                            //Also check the difference between start time and end time should be less than 300ms.
                            if ((time_end - time_start) < 300) {
                                onFloatingWidgetClick();
                            }
                        }

                        // The new top is the starting margin plus the vertical drag, clamped so
                        // the widget plus an estimated status bar stays on screen. For example,
                        // with szWindow.y 1920, widget height 200 and bar 63, the highest allowed
                        // y is 1657.
                        y_cord_Destination = y_init_margin + y_diff_move;

                        int barHeight = getStatusBarHeight();

                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if ((y_cord_Destination + (mFloatingWidgetView.getHeight() + barHeight)) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (mFloatingWidgetView.getHeight() + barHeight);
                        }

                        // Only the params object changes here. The snap animation started by
                        // resetPosition calls updateViewLayout with the view's params, and that is
                        // what applies this y.
                        layoutParams.y = y_cord_Destination;

                        inBounded = false;
                        // The widget snaps horizontally based on where the finger was lifted, not
                        // on where the widget's left edge is.
                        resetPosition(x_cord);

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The window follows the finger by adding the drag delta to the starting
                        // margins. For example, if DOWN was at (500,800) with margins (0,100) and
                        // the finger is now at (560,850), the params become (60,150).
                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        x_cord_Destination = x_init_margin + x_diff;
                        y_cord_Destination = y_init_margin + y_diff;
                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;
                        mWindowManager.updateViewLayout(mFloatingWidgetView, layoutParams);

                        // After the long press the remove target shows at the bottom centre, placed
                        // once per gesture, and the widget is flagged for removal while the finger
                        // is over it.
                        if (isLongClick) {
                            WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeFloatingWidgetView.getLayoutParams();
                            if (removeFloatingWidgetView.getVisibility() != View.VISIBLE) {
                                removeFloatingWidgetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                removeParams.x = (szWindow.x - removeFloatingWidgetView.getMeasuredWidth()) / 2;
                                removeParams.y = szWindow.y - removeFloatingWidgetView.getMeasuredHeight();
                                removeFloatingWidgetView.setVisibility(View.VISIBLE);
                                mWindowManager.updateViewLayout(removeFloatingWidgetView, removeParams);
                            }
                            // This is a hit test of the finger's raw position against the target's
                            // rectangle, done on every move. Moving away clears the flag, so only
                            // the position at release decides removal.
                            inBounded = x_cord >= removeParams.x && x_cord <= removeParams.x + removeFloatingWidgetView.getMeasuredWidth()
                                    && y_cord >= removeParams.y && y_cord <= removeParams.y + removeFloatingWidgetView.getMeasuredHeight();
                        }
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * The collapse, floating, record, settings and screenshot controls all send their clicks to
     * onClick in this service.
     */
    private void implementClickListeners() {
        mFloatingWidgetView.findViewById(R.id.close_expanded_view).setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        play_pause_btn.setOnClickListener(this);
        mFloatingWidgetView.findViewById(R.id.btnsetting).setOnClickListener(this);
        mFloatingWidgetView.findViewById(R.id.screenshot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Every branch except settings collapses the expanded menu before doing its own work.
        switch (v.getId()) {


            // Tapping the floating image collapses the menu and does nothing else.
            case R.id.floating_widget_image_view:
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                expandedView.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnstop:
                new COM_IMPETUS_SettingActivity();

                // recordState toggles between 0 and 1 on each press of this button. The value 0
                // starts recording and 1 stops it. The same state is mirrored into Utilsa before
                // the transparent activity is launched.
                if (recordState == 0) {
                    recordState = 1;
                    collapsedView.setVisibility(View.VISIBLE);
                    expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                    expandedView.setVisibility(View.INVISIBLE);
                    collapsed_iv.setImageResource(R.drawable.timing_button);

                    // Starting: the transparent activity receives "start" through the extra and
                    // the shared Utilsa flag. The stop-action receiver is registered before
                    // launch, so a STOP broadcast can end recording from then on.
                    intent = new Intent(getApplication(), COM_IMPETUS_FloatingPlayTrans.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FloatingControlService", "start");
                    Utilsa.flagForFloating = "start";
                    Utilsa.recording = true;
                    chronometer.setVisibility(View.VISIBLE);
                    // Registered only on this start path. stopRecorder unregisters it, and that
                    // call tolerates the receiver already being gone.
                    ContextCompat.registerReceiver(this, mStopActionReceiver, new IntentFilter("com.rec.screen.action.STOP"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    startActivity(intent);
                } else if (recordState == 1) {
                    recordState = 0;
                    collapsedView.setVisibility(View.VISIBLE);
                    expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                    expandedView.setVisibility(View.INVISIBLE);
                    play_pause_btn.setImageResource(R.drawable.record_btn);
                    collapsed_iv.setImageResource(R.drawable.main_btn);

                    intent = new Intent(getApplication(), COM_IMPETUS_FloatingPlayTrans.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FloatingControlService", "stop");
                    Utilsa.flagForFloating = "stop";
                    Utilsa.recording = false;
                    chronometer.setVisibility(View.GONE);
                    startActivity(intent);
                }
                Log.e("floating", "stop");

                break;

            case R.id.btnsetting:
                // Opens the settings screen in a new task, because a service has no task of its
                // own.
                Intent intent1 = new Intent(getApplication(), COM_IMPETUS_SettingActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                Log.e("floating", "setting");

                break;

            case R.id.close_expanded_view:
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                expandedView.setVisibility(View.INVISIBLE);
                break;

            case R.id.screenshot:
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                expandedView.setVisibility(View.INVISIBLE);
                // The screenshot request goes to a separate activity, with "ss" in both the extra
                // and the Utilsa flag.
                intent = new Intent(getApplication(), COM_IMPETUS_ScreenCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FloatingControlService", "ss");
                Utilsa.flagForFloating = "ss";
                startActivity(intent);
                break;
        }
    }

    /**
     * Releases the virtual display and drops the references to the image reader and its listener.
     * The null checks make it safe to call when capture never started.
     */
    public void finalRelease() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mImageReader != null) {
            mImageReader = null;
        }
        if (mImageListener != null) {
            mImageListener = null;
        }
    }

    /**
     * Writes the bitmap as PNG to the given path and then recycles it, so callers must not use the
     * bitmap afterwards. PNG is lossless, so the quality argument has no effect.
     */
    public void writeFile(Bitmap bitmap, String path) throws IOException {
        Log.d("AAA", "check write file: " + Thread.currentThread().toString());
        FileOutputStream fos = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        bitmap.recycle();
    }

    /**
     * Copies the first plane of an RGBA image into an ARGB_8888 bitmap and closes the image, so
     * the caller must not touch the image after this call.
     */
    public Bitmap createBitmap(Image image) {
        Log.d("AAA", "check create bitmap: " + Thread.currentThread().toString());
        //get first image plane
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();

        //need row padding if rowPadding is not 0
        int rowPadding = planes[0].getRowStride() - pixelStride * image.getWidth();
        final Bitmap bitmap = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        image.close();
        return bitmap;
    }

    /**
     * Returns the screen rotation in degrees (0, 90, 180 or 270). The value comes from
     * Display.getRotation, called through reflection.
     */
    private int getScreenRotation() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();

        try {
            Method getRotation = display.getClass().getMethod("getRotation");
            int rotation = (Integer) getRotation.invoke(display);
            switch (rotation) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (NoSuchMethodException e) {
            // Fallback when getRotation is missing. A zero rotation is replaced by the
            // configuration orientation, which is inferred from the display's width and height
            // when undefined. The result is 0 only when the final value equals
            // ORIENTATION_PORTRAIT, and 90 otherwise.
            int rot = display.getOrientation();
            if (rot == Surface.ROTATION_0) {
                rot = getResources().getConfiguration().orientation;
                if (rot == Configuration.ORIENTATION_UNDEFINED) {
                    if (display.getWidth() == display.getHeight()) {
                        rot = Configuration.ORIENTATION_SQUARE;
                    } else if (display.getWidth() < display.getHeight()) {
                        rot = Configuration.ORIENTATION_PORTRAIT;
                    } else {
                        rot = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            }
            return rot == Configuration.ORIENTATION_PORTRAIT ? 0 : 90;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Holds raw pixel data with its dimensions and bytes per pixel.
     */
    static final class Screenshot {

        public int width;
        public int height;
        public int bpp;
        public Buffer pixels;

        /**
         * Valid only when the buffer exists, has nonzero capacity and limit, and both dimensions
         * are positive. A zero-sized capture is rejected.
         */
        public boolean isValid() {
            return (pixels != null) &&
                    (pixels.capacity() != 0) &&
                    (pixels.limit() != 0) &&
                    (width > 0) &&
                    (height > 0);
        }
    }

    /**
     * Called from the stop-action receiver. It stops the recorder, stops the MyFloatingCamera
     * service and checks the camera switch in the settings activity.
     */
    public void stopRecordingAndOpenFile(Context context) {
        try {
            // If the recorder is already null, this line throws before anything is stopped. The
            // catch below logs the exception and swallows it, so no stop step runs in that case.
            final File file = new File(COM_IMPETUS_SettingActivity.mRecorder.getSavedPath());

            stopRecorder();
            stopService(new Intent(getApplicationContext(), MyFloatingCamera.class));

            COM_IMPETUS_SettingActivity.mShowCam.setChecked(true);

        } catch (Exception e) {
            Log.e("xxx", "LL " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The receiver is registered again on every start command and unregistered at destroy. The
        // "LOCK" broadcast simulates a tap on the floating button when it exists.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("LOCK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Tapping the notification opens the settings activity.
        Intent resultIntent1 = new Intent(this, COM_IMPETUS_SettingActivity.class);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 0, resultIntent1, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 0, new Intent("LOCK").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        // From Android O on, the notification needs a channel, which is created, or reused by its
        // id, before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel
                    (
                            NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_HIGH
                    );
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);

            final Notification n = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Floating Screen Recorder")
                    .setContentText("is running")
                    .setSmallIcon(com.fenvodor.mobilescreenrecorder.R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent1)
                    .build();
            // The process id is used as the notification id. startForeground keeps the service,
            // and with it the overlay, running in the foreground.
            startForeground(android.os.Process.myPid(), n);
        } else {

            // Before O, notifications have no channel, so the builder is created without an id.
            final Notification n = new NotificationCompat.Builder(this)
                    .setContentTitle("Floating Screen Recorder")
                    .setContentText("is running")
                    .setSmallIcon(com.fenvodor.mobilescreenrecorder.R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent1)
                    .build();
            startForeground(android.os.Process.myPid(), n);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and its receiver registration again.
        return START_STICKY;
    }

    /**
     * Clears the settings activity's notification list, quits the recorder when one exists and
     * always sets the reference to null. It then unregisters the stop-action receiver.
     */
    private void stopRecorder() {
        COM_IMPETUS_SettingActivity.mNotifications.clear();
        if (COM_IMPETUS_SettingActivity.mRecorder != null)
        COM_IMPETUS_SettingActivity.mRecorder.quit();
        COM_IMPETUS_SettingActivity.mRecorder = null;
        try {
            // unregisterReceiver throws when the receiver is not registered, for example when
            // recording was never started from the menu. That case is swallowed here.
            unregisterReceiver(mStopActionReceiver);
        } catch (final Exception e) {
            // ignored
        }
    }

    /**
     * Lets a bound client call methods on this same service instance directly.
     */
    public class ServiceBinder extends Binder {

        public FloatingControlService getService() {
            return FloatingControlService.this;
        }
    }

    /*  Reset position of Floating Widget view on dragging*/
    public void resetPosition(int x_cord_now) {
        // The screen is split at its midpoint. For example, with szWindow.x 1080, a release at x
        // 540 goes left and one at x 541 goes right.
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            moveToLeft(x_cord_now);
        } else {
            isLeft = false;
            moveToRight(x_cord_now);
        }
    }

    /*  Method to move the Floating widget view to Left*/
    private void moveToLeft(final int current_x_cord) {
        final int x = szWindow.x;

        // Runs a 500 ms animation with ticks about every 5 ms, moving the widget's x straight to
        // 0.
        new CountDownTimer(500, 5) {
            //get params of Floating Widget view
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();
            // The widget slides from where it was released.
            int from = mParams.x;

            public void onTick(long t) {
                // The tick receives the time remaining, so step goes from about 0 up to about 99.
                // For example, with from 300 and 200 ms left, step is 60 and x is 300-300*60/100 =
                // 120.
                long step = (500 - t) / 5;

                mParams.x = (int) (from - from * step / 100);

                //Update window manager for Floating Widget
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }

            public void onFinish() {
                // The last tick may not reach exactly 0, so the finish call sets the final
                // position.
                mParams.x = 0;

                //Update window manager for Floating Widget
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }
        }.start();
    }

    /*  Method to move the Floating widget view to Right*/
    private void moveToRight(final int current_x_cord) {
        // Same 500 ms animation as moveToLeft, but the target is the right edge, szWindow.x minus
        // the widget's width.
        new CountDownTimer(500, 5) {
            //get params of Floating Widget view
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();
            // The widget slides from where it was released.
            int from = mParams.x;

            public void onTick(long t) {
                // For example, with szWindow.x 1080, widget width 200, from 600 and 250 ms left,
                // step is 50 and x is 600+280*50/100 = 740. The finish call then sets 880.
                long step = (500 - t) / 5;
                // The widget slides to the right edge, which depends on the widget's current
                // measured width.
                mParams.x = (int) (from + (szWindow.x - mFloatingWidgetView.getWidth() - from) * step / 100);

                //Update window manager for Floating Widget
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }

            public void onFinish() {
                mParams.x = szWindow.x - mFloatingWidgetView.getWidth();

                //Update window manager for Floating Widget
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }
        }.start();
    }

    /*  Get Status bar height*/
    public int getStatusBarHeight() {
        // Returns a fixed 25 dp estimate of the status bar, not the real inset. At density 2.5
        // this gives ceil(62.5) = 63 pixels.
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // szWindow is refreshed first, because every check below compares against the new display
        // size.
        getWindowManagerDefaultDisplay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

        //Get new WindowManager params
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the widget is pulled up when its bottom, plus the status-bar estimate,
            // would go past the shorter screen.
            if ((params.y + (mFloatingWidgetView.getHeight() + getStatusBarHeight())) > szWindow.y) {
                params.y = szWindow.y - (mFloatingWidgetView.getHeight() + getStatusBarHeight());
                mWindowManager.updateViewLayout(mFloatingWidgetView, params);
            }

            // A widget that is not at the left edge is snapped to the right edge. Passing
            // szWindow.x always selects moveToRight.
            if (params.x != 0 && params.x < szWindow.x) {
                resetPosition(szWindow.x);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, the widget is snapped right only if its x is now past the narrower
            // width.
            if (params.x > szWindow.x) {
                resetPosition(szWindow.x);
            }
        }
    }

    /*  on Floating Widget Click*/


    public void onFloatingWidgetClick() {
        // recordState equal to 1 means recording was started from the widget. In that case a tap
        // stops the recording, resets the chronometer to zero, and tells the transparent activity
        // to stop. Otherwise a tap toggles the expanded menu.
        if (recordState == 1) {

            recordState = 0;
            collapsedView.setVisibility(View.VISIBLE);
            expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
            expandedView.setVisibility(View.INVISIBLE);
            play_pause_btn.setImageResource(R.drawable.record_btn);
        collapsed_iv.setImageResource(R.drawable.main_btn);

        Intent intent = new Intent(getApplication(), COM_IMPETUS_FloatingPlayTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FloatingControlService", "stop");
        Utilsa.flagForFloating = "stop";
        Utilsa.recording = false;
        chronometer.setVisibility(View.GONE);
        // The chronometer is stopped and its base reset to the current elapsed time, so the next
        // run starts from zero.
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
        startActivity(intent);

        }
        else
            {
                // Toggles the expanded menu with fade animations. The chronometer is hidden in
                // both branches.
                if (expandedView.getVisibility() == View.VISIBLE) {
                    collapsedView.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.GONE);
                    expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                    expandedView.setVisibility(View.INVISIBLE);
                } else {
                    collapsedView.setVisibility(View.VISIBLE);
                    expandedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
                    expandedView.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.GONE);
                }
            }


    }

    /*  on destroy*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both overlay windows are removed so nothing is left on screen after the service ends.
        if (mFloatingWidgetView != null) mWindowManager.removeView(mFloatingWidgetView);
        if (removeFloatingWidgetView != null) mWindowManager.removeView(removeFloatingWidgetView);
        // Frees the tone generator's native audio resources.
        beeper.release();
        try {
            unregisterReceiver(receiver);
        } catch (final Exception e) {
            // never started, so never registered
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance, so all of them reach this service.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service when clients unbind, even if it was also started with startService.
        stopSelf();
        return super.onUnbind(intent);
    }


    /**
     * Channel id and name used by onStartCommand on Android O and later.
     */
    public static String NOTIFICATION_CHANNEL_ID = "456";
    public static String NOTIFICATION_CHANNEL_NAME = "Click";
    NotificationManager mNotificationManager;


}
