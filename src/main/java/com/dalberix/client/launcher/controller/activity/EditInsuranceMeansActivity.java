/*
 * Edits a single insurance field (name, phone or ID number), chosen by the "type" extra, and
 * returns the entered text to the caller. onCreate sets the title and hint for that field. On
 * save, the trimmed input is sent back under "result" with a result code that tells the caller
 * which field it belongs to.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;

/*
 * 保险资料修改：姓名、联系电话、身份证号。
 */
public class EditInsuranceMeansActivity extends BaseActivity {

    private TextView save, remind;
    private int type;// 0 姓名 1 联系方式 2身份证号

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_insurance_info);
        title = ((TextView) findViewById(R.id.tv_title));
        save = ((TextView) findViewById(R.id.tv_save));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        remind = ((TextView) findViewById(R.id.remind));
        input = ((EditText) findViewById(R.id.et_common));
        type = getIntent().getIntExtra("type", 0);
        // A type outside 0 to 2 leaves the title and hint as the layout sets them.
        switch (type) {
        case 0:
            title.setText("姓名");
            remind.setText("必须填写本人真实姓名");
            break;
        case 1:
            title.setText("联系电话");
            remind.setText("联系电话可填写投保人或被保人的电话");
            break;
        case 2:
            title.setText("身份证号");
            remind.setText("必须填写本人真实身份证号");
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_save) {
            String inputStr = input.getText().toString().trim();
            Intent data = new Intent();
            // Input that is empty after trimming shows a toast and keeps the screen open, so the
            // caller never receives an empty value.
            if (TextUtils.isEmpty(inputStr)) {
                showToast("内容不能为空!");
                return;
            }
            // Result codes map field to code: 0 gives 100, 1 gives 200, 2 gives 300, so a caller
            // can tell, say, an ID number (300) from a name (100).
            switch (type) {
            case 0:
                data.putExtra("result", inputStr);
                setResult(100, data);
                break;
            case 1:
                data.putExtra("result", inputStr);
                setResult(200, data);
                break;
            case 2:
                data.putExtra("result", inputStr);
                setResult(300, data);
                break;
            // For any other type no result is set, yet the screen still finishes on the next line.
            default:
                break;
            }
            finish();
        }
        // The back icon closes without setting a result.
        if (v.getId() == R.id.iv_back) {
            finish();
        }

    }

}
