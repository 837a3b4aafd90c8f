/*
 * Shows a computed result, marks one of six zone images from the leading code of its TCB string,
 * and lets the user add a remark and submit the record. initView reads the ComputedResult extra,
 * sets zone and the pressed image, and wires the follow-up and submit buttons. With a network,
 * submit posts the fields through upMonitoringResults and saves the record locally. The reply
 * arrives in upMonitoringResultscallbackMethod, which stores isSuccess and shows the server
 * message, and dialogYes then closes the screen only on success. Without a network, the record
 * goes into both local tables and the screen closes at once.
 */
package com.obsaren.medical.biz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.NetIsWorkUtils;
import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.MonitoringResultsDB;
import com.obsaren.medical.db.UpMonitoringResultsDB;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MonitoringResultsActivity extends BaseActivity {

    private TextView tv_monitoringresults, tv_number, tv_monitoring_followup, tv_monitoring_submit;
    private ImageView img_vh, img_h, img_hi, img_li, img_l, img_vl;
    private EditText ed_remark;
    private String remarkStr;
    /**
     * Read from the intent in onCreate. initView, the submit handler and the upload all read from
     * it, and the submit handler writes the user's remark back into it before saving.
     */
    private ComputedResult computedResult;
    private Dialog dialog = null;
    private Window window;
    /**
     * Set from the reply's result field and checked by dialogYes to decide whether to close. It
     * stays unchanged if the reply cannot be parsed.
     */
    private boolean isSuccess = false;
    /**
     * Zone code 1 to 6 for VH, H, HI, LI, L and VL, as matched in initView. It stays -1 when the
     * TCB code matches none of them, and then neither initView nor the dialog presses any image.
     */
    private int zone = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monitoringresults_activity);
        // This must run before initView, which reads the TCB value from this object.
        computedResult = getIntent().getParcelableExtra("ComputedResult");
        initView();
    }

    private void initView() {
        img_vh = (ImageView) findViewById(R.id.VH_img);
        img_h = (ImageView) findViewById(R.id.H_img);
        img_hi = (ImageView) findViewById(R.id.HI_img);
        img_li = (ImageView) findViewById(R.id.LI_img);
        img_l = (ImageView) findViewById(R.id.L_img);
        img_vl = (ImageView) findViewById(R.id.VL_img);

        // Only the text before the first colon selects the zone. For example, a TCB of "HI:x"
        // gives t = "HI", so zone becomes 3 and only img_hi is pressed.
        String[] temps = computedResult.getTcb().split(":");
        if (temps.length > 0) {
            String t = temps[0];
            if (t.equals("VH")) {
                zone = 1;
                img_vh.setPressed(true);
                img_h.setPressed(false);
                img_hi.setPressed(false);
                img_li.setPressed(false);
                img_l.setPressed(false);
                img_vl.setPressed(false);
            } else if (t.equals("H")) {
                zone = 2;
                img_vh.setPressed(false);
                img_h.setPressed(true);
                img_hi.setPressed(false);
                img_li.setPressed(false);
                img_l.setPressed(false);
                img_vl.setPressed(false);
            } else if (t.equals("HI")) {
                zone = 3;
                img_vh.setPressed(false);
                img_h.setPressed(false);
                img_hi.setPressed(true);
                img_li.setPressed(false);
                img_l.setPressed(false);
                img_vl.setPressed(false);
            } else if (t.equals("LI")) {
                zone = 4;
                img_vh.setPressed(false);
                img_h.setPressed(false);
                img_hi.setPressed(false);
                img_li.setPressed(true);
                img_l.setPressed(false);
                img_vl.setPressed(false);
            } else if (t.equals("L")) {
                zone = 5;
                img_vh.setPressed(false);
                img_h.setPressed(false);
                img_hi.setPressed(false);
                img_li.setPressed(false);
                img_l.setPressed(true);
                img_vl.setPressed(false);
            } else if (t.equals("VL")) {
                zone = 6;
                img_vh.setPressed(false);
                img_h.setPressed(false);
                img_hi.setPressed(false);
                img_li.setPressed(false);
                img_l.setPressed(false);
                img_vl.setPressed(true);
            }


        }
        tv_monitoring_submit = (TextView) findViewById(R.id.monitoring_submit_TV);
        tv_monitoring_followup = (TextView) findViewById(R.id.monitoring_followup_TV);
        tv_monitoringresults = (TextView) findViewById(R.id.monitoringresults_TV);
        ed_remark = (EditText) findViewById(R.id.remark_text);
        if (computedResult != null) {
            // The label shows the whole TCB string, colon part included, followed by the TCB/TSB
            // suffix.
            tv_monitoringresults.setText(computedResult.getTcb() + ", TCB/TSB");
        }
        tv_monitoring_followup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the zone computed above. Confirming the dialog re-presses that zone's
                // image.
                showDialogSelect(zone);
            }
        });
        tv_monitoring_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkStr = ed_remark.getText().toString().trim();
                // The trimmed remark is stored on the result before either branch, so the upload
                // and both local saves carry it.
                computedResult.setRemark(remarkStr);
                System.out.println("上传数据====" + computedResult);
                // Online, the record is posted and then saved locally, and the activity stays open
                // until dialogYes sees a successful reply. Offline, it is saved to both tables and
                // the screen closes without waiting for anything.
                if (NetIsWorkUtils.isNetworkAvailable(MonitoringResultsActivity.this)) {
                    upMonitoringResults();  //上传监测结果
                    // 本地保存
                    MonitoringResultsDB.getInstanse().insertInfo(computedResult);
                } else {
                    MonitoringResultsDB.getInstanse().insertInfo(computedResult);
                    UpMonitoringResultsDB.getInstanse().insertInfo(computedResult);
                    MonitoringResultsActivity.this.finish();
                }

            }
        });

    }

    // 上传监测结果
    private void upMonitoringResults() {
        // Each field of the result becomes one form parameter under these keys, fifteen in all.
        // The remark must already be set on computedResult by the submit handler.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("time", computedResult.getTime()));
        list.add(new BasicNameValuePair("name", computedResult.getName()));
        list.add(new BasicNameValuePair("phone", computedResult.getPhone()));

        list.add(new BasicNameValuePair("birth_time_long", computedResult.getBirth_time_long()));
        list.add(new BasicNameValuePair("ga", computedResult.getGa()));
        list.add(new BasicNameValuePair("feeding_patterns", computedResult.getFeeding_patterns()));
        list.add(new BasicNameValuePair("accept_phototherapy", computedResult.getAccept_phototherapy()));
        list.add(new BasicNameValuePair("bring_forward_discharged", computedResult.getBring_forward_discharged()));
        list.add(new BasicNameValuePair("scalp_hematoma", computedResult.getScalp_hematoma()));
        list.add(new BasicNameValuePair("weight_excessive_decline", computedResult.getWeight_excessive_decline()));
        list.add(new BasicNameValuePair("sex", computedResult.getSex()));
        list.add(new BasicNameValuePair("percutaneous_bilirubin", computedResult.getPercutaneous_bilirubin()));
        list.add(new BasicNameValuePair("tcb", computedResult.getTcb()));

        list.add(new BasicNameValuePair("doctor_id", computedResult.getDoctor_id()));
        list.add(new BasicNameValuePair("remark", computedResult.getRemark()));
        // The last argument gives HttpManager the reply method by name, so
        // upMonitoringResultscallbackMethod must keep that exact name and stay public.
        HttpManager.requestPostParam(HttpApiUtils.UPMonitoringResults, list, this, true, "upMonitoringResultscallbackMethod");
    }

    /**
     * Expects a JSON object with a boolean result and a string message. The message is shown
     * whatever the result, and a parsing failure is only printed, leaving isSuccess as it was.
     */
    public void upMonitoringResultscallbackMethod(String result) {
        try {
            JSONObject json = new JSONObject(result);
            isSuccess = json.getBoolean("result");
            showMessage(json.getString("message"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dialogYes() {
        super.dialogYes();
        if (isSuccess) {
            MonitoringResultsActivity.this.finish();
        }

    }

    // 选择随访建议
    private void showDialogSelect(int in) {
        // Only one selection dialog is kept: any earlier one is dismissed and dropped before a new
        // one is built.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(this, R.style.Theme_Dialog);
        // Because the dialog is not cancelable, it closes only through the confirm button below.
        dialog.setCancelable(false);
        dialog.show();
        window = dialog.getWindow();
        // The title and confirm button are looked up in this window, so they must exist in the
        // dialog_copy layout.
        window.setContentView(R.layout.dialog_copy);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The width is the screen width from LayoutValue minus 30, and the height wraps the
        // content.
        dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
                LayoutParams.WRAP_CONTENT);

        TextView tv_title = (TextView) window
                .findViewById(R.id.dialog_xuanze_text);
        tv_title.setTextIsSelectable(true);
        tv_title.setText(R.string.jaundice_followup_suggest);

        // 确定
        window.findViewById(R.id.dialog_xuanze_yes).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        dialog = null;
                        // Reads the zone field at click time. For zone -1, the default branch
                        // presses nothing.
                        switch (zone) {
                            case 1:
                                img_vh.setPressed(true);
                                break;
                            case 2:
                                img_h.setPressed(true);
                                break;
                            case 3:
                                img_hi.setPressed(true);
                                break;
                            case 4:
                                img_li.setPressed(true);
                                break;
                            case 5:
                                img_l.setPressed(true);
                                break;
                            case 6:
                                img_vl.setPressed(true);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }
}
