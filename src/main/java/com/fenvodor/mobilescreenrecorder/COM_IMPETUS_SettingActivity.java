/*
 * Binds the settings screen. Three spinners edit the static recording values in Utilsa
 * (resolution, frame rate and bit rate), which a later ScreenRecorder reads. A switch starts or
 * stops the floating camera service. Each spinner takes its labels and int values from parallel
 * resource arrays matched by position. When CAMERA is missing, the switch requests it, and
 * onRequestPermissionsResult then starts the service or turns the switch back off. The class also
 * holds static fields for the running recorder and its notification, which the floating record
 * screen sets.
 */
package com.fenvodor.mobilescreenrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.fenvodor.mobilescreenrecorder.Libclasses.Notifications;
import com.fenvodor.mobilescreenrecorder.Libclasses.ScreenRecorder;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.fenvodor.mobilescreenrecorder.services.MyFloatingCamera;

import java.util.function.IntConsumer;

/** Recording choices and the floating camera switch. */
public class COM_IMPETUS_SettingActivity extends Activity {

    /**
     * Set by COM_IMPETUS_FloatingPlayTrans once a recording starts; it is null until the first
     * recording.
     */
    public static ScreenRecorder mRecorder;
    public static Notifications mNotifications;
    /**
     * Static so onRequestPermissionsResult can uncheck it; it holds the switch of the most
     * recently created settings screen.
     */
    public static CompoundButton mShowCam;
    /**
     * Request code matched in onRequestPermissionsResult; it differs from the start screen's 101.
     */
    static final int REQUEST_CAMERA = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The current Utilsa value is passed by value for the initial selection; only the setter
        // writes back.
        setChoice(R.id.resolution, R.array.resolution_labels, R.array.resolution_values, Utilsa.resolution, new IntConsumer() {
            @Override
            public void accept(int value) {
                Utilsa.resolution = value;
            }
        });
        setChoice(R.id.frame_rate, R.array.frame_rate_labels, R.array.frame_rate_values, Utilsa.frameRate, new IntConsumer() {
            @Override
            public void accept(int value) {
                Utilsa.frameRate = value;
            }
        });
        setChoice(R.id.bit_rate, R.array.bit_rate_labels, R.array.bit_rate_values, Utilsa.bitRate, new IntConsumer() {
            @Override
            public void accept(int value) {
                Utilsa.bitRate = value;
            }
        });

        mShowCam = findViewById(R.id.show_cam);
        mShowCam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent camera = new Intent(COM_IMPETUS_SettingActivity.this, MyFloatingCamera.class);
                if (!isChecked) {
                    // Unchecking calls stopService whether or not the service was running.
                    stopService(camera);
                } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The service is not started here; the permission result decides.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    startService(camera);
                }
            }
        });
    }

    /** Fills a spinner with the labels, selects the current value and sets the chosen one. */
    private void setChoice(int spinnerId, int labelsId, int valuesId, int current, final IntConsumer setter) {
        Spinner spinner = findViewById(spinnerId);
        final int[] values = getResources().getIntArray(valuesId);
        spinner.setAdapter(ArrayAdapter.createFromResource(this, labelsId, android.R.layout.simple_spinner_item));
        // Selects the index whose value equals current, the last one if several match; with no
        // match the spinner keeps its first item.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                spinner.setSelection(i);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes values, so the labels and values arrays must have the same
                // length and order; picking the third label writes values[2].
                setter.accept(values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result, which a cancelled request gives, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService(new Intent(this, MyFloatingCamera.class));
            } else {
                // Unchecking fires the switch listener again, which runs its stopService branch.
                mShowCam.setChecked(false);
            }
        }
    }
}
