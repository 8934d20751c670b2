/*
 * Settings screen for timed reading. It shows whether timed reading is on, lets the user pick a
 * daily reading time in a dialog, opens the channel list, and toggles the feature. Each change is
 * first written through ShareTools and then passed to the TTSService instance, so the saved
 * preference and the running service stay in step. setReadEnable redraws the switch button from
 * the saved flag on start and after each toggle.
 */
package com.belrerex.android.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.service.TTSService;
import com.belrerex.android.toolbox.ShareTools;

public class ReadSetting_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Tappable rows: the channel row opens the channel list, the time row opens a time picker, and
     * the open row toggles timed reading just like the set_read button.
     */
    private RelativeLayout reading_channl,reading_time,reading_open;
    private Button set_read;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_settings);
        initView();
        initData();
    }

    private void initView(){
        reading_channl = (RelativeLayout) findViewById(R.id.reading_channl);
        reading_time = (RelativeLayout) findViewById(R.id.reading_time);
        reading_open = (RelativeLayout) findViewById(R.id.reading_open);
        set_read = (Button) findViewById(R.id.set_read);
        reading_channl.setOnClickListener(this);
        reading_time.setOnClickListener(this);
        reading_open.setOnClickListener(this);
        set_read.setOnClickListener(this);
        findViewById(R.id.reading_back).setOnClickListener(this);
    }

    private void initData(){
        setReadEnable();
    }

    /**
     * Reads the saved flag rather than a field, so the button image always matches the stored
     * value: the selected image when on, the unselected image when off.
     */
    private void setReadEnable(){
        if (ShareTools.getReadEnable()) {
            set_read.setBackgroundResource(R.drawable.set_choose_sel);
        } else {
            set_read.setBackgroundResource(R.drawable.set_choose_nor);
        }
    }

    public void onClick(View v) {
        if (R.id.reading_channl == v.getId()) {
            startActivity(new Intent(this,Readchannl_Activity.class));
        } else if (R.id.reading_time == v.getId()) {
            // A 24-hour picker preset to the saved hour and minute. Only a confirmed choice saves
            // the time and hands it to the service; cancelling changes nothing.
            TimePickerDialog timePickerDialog = new TimePickerDialog(
                    this, new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    ShareTools.saveReadHour(hourOfDay);
                    ShareTools.saveReadMinute(minute);
                    TTSService.getInstance().setReadTime(hourOfDay,minute);
                }
            }, ShareTools.getReadHour(),ShareTools.getReadMinute(), true);
            timePickerDialog.show();
        } else if (R.id.reading_open == v.getId() || R.id.set_read == v.getId()) {
            if (!ShareTools.getReadEnable()) {
                ShareTools.saveReadEnable(true);
            } else {
                ShareTools.saveReadEnable(false);
            }
            TTSService.getInstance().setTimerReadEnable(ShareTools.getReadEnable());
            setReadEnable();
        }else if(R.id.reading_back == v.getId()){
            finish();
        }
    }
}
