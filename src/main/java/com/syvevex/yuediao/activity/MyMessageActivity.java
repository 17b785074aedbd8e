/*
 * Shows and edits the signed-in user's profile, using the EMClient current user as the user id.
 * onCreate binds the views and fetches the profile with query() (action 1008). It fills the text
 * fields, ticks the "can" and "want" checkboxes, and seeds the code lists SList and SwantList from
 * those boxes. The sex spinner is built last so that it can read the sex loaded from the reply.
 * Checkbox click listeners keep the two lists in step with the boxes; Save joins them into sb and
 * wangsb, which save() reads, then posts action 1011. Tapping the avatar runs pick (request 1),
 * then crop (request 2), then changhead (action 1016); a successful save or upload re-queries the
 * profile into DemoApplication's userJson and closes the screen.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.mydialog.TimePickerDialog;
import com.syvevex.yuediao.topchuli.CircularImage;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.util.Bimp;
import com.syvevex.yuediao.util.FileUtils;
import com.syvevex.yuediao.util.LoadingDialog;
import com.syvevex.yuediao.util.PublicWay;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity {
    private Spinner sexSpinner;
    /**
     * Labels from R.array.sex shown in the spinner; only positions 0 and 1 are mapped to a sex
     * value.
     */
    private String[] sex_list;
    private ArrayAdapter<String> arr_adapter;
    private TimePickerDialog etBirthday;
    private TextView etGen,tWorkers;
    private CircularImage ivHead;
    private TextView bn_save;
    private EditText etUsername, etQQ, etPhone, tXuanyan;
    private TextView msg_imgBack;
    /**
     * File path of the last cropped avatar, as returned by FileUtils.saveBitmapStr and handed to
     * changhead.
     */
    private String strphoto;
    private LinearLayout Lineaterweima;
    private CheckBox checkboxcan0, checkboxcan1, checkboxcan2, checkboxcan3, checkboxcan4,
                    checkBoxwant0 ,checkBoxwant1, checkBoxwant3,checkBoxwant2, checkBoxwant4;
    /**
     * Comma-joined skill and want codes; they are rebuilt on every Save click and then read by
     * save(), so they must be built before save() runs.
     */
    private StringBuilder sb,wangsb;
    private String ican;
    /**
     * Codes "0" to "4" of the ticked "can" boxes, kept in the order they were added rather than in
     * numeric order; SwantList does the same for the "want" boxes.
     */
    private List<String> SList = new ArrayList<>();
    private List<String> SwantList = new ArrayList<>();

    private boolean first =true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_jibenxinxi);
        ivHead = (CircularImage) findViewById(R.id.ivHead);
        Lineaterweima = (LinearLayout) findViewById(R.id.Lineaterweima);
        sexSpinner = (Spinner) findViewById(R.id.sexspinner);
        msg_imgBack = (TextView) findViewById(R.id.msg_imgBack);
        etBirthday = (TimePickerDialog) findViewById(R.id.etBirthday);
        bn_save = (TextView) findViewById(R.id.bnSave);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etQQ = (EditText) findViewById(R.id.etQQ);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tXuanyan = (EditText) findViewById(R.id.etXuanyan);
        tWorkers =(TextView) findViewById(R.id.textwork);

        checkBoxwant0 = (CheckBox) findViewById(R.id.checkBoxwant0);
        checkBoxwant1 = (CheckBox) findViewById(R.id.checkBoxwant1);
        checkBoxwant2 = (CheckBox) findViewById(R.id.checkBoxwant2);
        checkBoxwant3 = (CheckBox) findViewById(R.id.checkBoxwant3);
        checkBoxwant4 = (CheckBox) findViewById(R.id.checkBoxwant4);

        checkboxcan0 = (CheckBox) findViewById(R.id.checkboxcan0);
        checkboxcan1 = (CheckBox) findViewById(R.id.checkboxcan1);
        checkboxcan2 = (CheckBox) findViewById(R.id.checkboxcan2);
        checkboxcan3 = (CheckBox) findViewById(R.id.checkboxcan3);
        checkboxcan4 = (CheckBox) findViewById(R.id.checkboxcan4);


        // Every box gets its own listener instance, but each listener switches on the view id, so
        // they all behave the same.
        checkboxcan0.setOnClickListener(new boxOnCilck());
        checkboxcan1.setOnClickListener(new boxOnCilck());
        checkboxcan2.setOnClickListener(new boxOnCilck());
        checkboxcan3.setOnClickListener(new boxOnCilck());
        checkboxcan4.setOnClickListener(new boxOnCilck());

        checkBoxwant1.setOnClickListener(new boxiwantOnCilck());
        checkBoxwant2.setOnClickListener(new boxiwantOnCilck());
        checkBoxwant3.setOnClickListener(new boxiwantOnCilck());
        checkBoxwant4.setOnClickListener(new boxiwantOnCilck());
        checkBoxwant0.setOnClickListener(new boxiwantOnCilck());

        ivHead.setOnClickListener(new linearonClick());
        Lineaterweima.setOnClickListener(new linearonClick());
        msg_imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存点击监听
        bn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins SList with commas and no trailing comma, e.g. ["3","0"] gives "3,0"; an
                // empty list gives "".
                sb = new StringBuilder();
                if (SList != null && SList.size() > 0) {
                    int len = SList.size();
                    for (int i = 0; i < len; i++) {
                        sb.append(SList.get(i));
                        if (i < len - 1) {
                            sb.append(",");
                        }
                    }
                }
                wangsb = new StringBuilder();
                if (SwantList != null && SwantList.size() > 0) {
                    Log.e(SwantList.toString(),"asdsadasf");
                    int len = SwantList.size();
                    for (int i = 0; i < len; i++) {
                        wangsb.append(SwantList.get(i));
                        if (i < len - 1) {
                            wangsb.append(",");
                        }
                    }
                }
                JSONObject jsobject = null;
                try {
                    // save() returns the parsed server reply; its "success" and "msg" keys are
                    // read below.
                    jsobject = save();
                    Log.e("eeeee", jsobject.getString("success"));
                    // Only a "1" refreshes the cached profile (first element of query()'s "data"
                    // array) and finishes. The server's msg toast still shows whether or not the
                    // save worked.
                    if (jsobject.getString("success").equals("1")) {
                        JSONObject jsonObject = (JSONObject) query().getJSONArray("data").get(0);
                        DemoApplication.getInstance().userJson = jsonObject;
                        finish();
                    }
                    Toast.makeText(MyMessageActivity.this, jsobject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyMessageActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        try {
            // The profile is the first object of the reply's "data" array; an empty array throws
            // and drops to the catch below.
            JSONObject jsonObject = (JSONObject) query().getJSONArray("data").get(0);
            etUsername.setText(jsonObject.getString("nickname"));
            Log.e("sex",jsonObject.getString("sex"));
            // For a JSON null, org.json's getString yields the text "null", so that text is
            // treated as an empty field here and for qq and slogan.
            if (!(jsonObject.getString("birthday").equals("null"))) {
                etBirthday.setText(jsonObject.getString("birthday"));
            }else {
                etBirthday.setText("");
            }
            // Kept in the field so that sexspinner(), called after this block, can preselect it.
            sex=jsonObject.getString("sex");
            etPhone.setText(jsonObject.getString("mobile"));
            if (!(jsonObject.getString("qq").equals("null"))) {
                etQQ.setText(jsonObject.getString("qq"));
            }else {
                etQQ.setText("");
            }
            // For work, "0" rather than "null" marks an empty value.
            if (!(jsonObject.getString("work").equals("0"))) {
                tWorkers.setText(jsonObject.getString("work"));
            }else {
                tWorkers.setText("");
            }
            if (!(jsonObject.getString("slogan").equals("null"))) {
                tXuanyan.setText(jsonObject.getString("slogan"));
            }else {
                tXuanyan.setText("");
            }

            // Picasso shows aa1 while loading and also if the top_pic URL fails.
            Picasso.with(this).load(jsonObject.getString("top_pic"))
                    .placeholder(R.drawable.aa1).error(R.drawable.aa1).into(ivHead);
            String strwangt =jsonObject.getString("want_learn");
            Log.e(strwangt,"asd");
            // A want_learn of "1,4" ticks want1 and want4; pieces other than "0" to "4", including
            // the "" from an empty string, tick nothing.
            String[] want = strwangt.split(",");
            for(int i = 0 ; i <want.length ; i++){
                if(want[i].equals("0")){
                    checkBoxwant0.setChecked(true);
                }
                if(want[i].equals("1")){
                    checkBoxwant1.setChecked(true);
                }
                if(want[i].equals("2")){
                    checkBoxwant2.setChecked(true);
                }
                if(want[i].equals("3")){
                    checkBoxwant3.setChecked(true);
                }
               if( want[i].equals("4") ){
                    checkBoxwant4.setChecked(true);
                }
            }
            // Rebuilds SwantList from the ticked boxes so the list matches what is shown; removing
            // an absent code does nothing.
            if(checkBoxwant0.isChecked()){
                SwantList.add("0");
            }else {
                SwantList.remove("0");
            }
            if(checkBoxwant1.isChecked()){
                SwantList.add("1");
           }else {
                SwantList.remove("1");
            }
            if(checkBoxwant2.isChecked()){
                SwantList.add("2");
          }else {
                SwantList.remove("2");
            }
            if(checkBoxwant3.isChecked()){
                SwantList.add("3");
            }else {
                SwantList.remove("3");
            }
            if(checkBoxwant4.isChecked()){
                SwantList.add("4");
            }else {
                SwantList.remove("4");
            }

            // Skills are parsed the same way as want_learn; "0,2" ticks can0 and can2.
            String[] skills = jsonObject.getString("skills").split(",");

                   for (int i=0 ; i<skills.length ; i++){
                       if(skills[i].equals("0")){
                           checkboxcan0.setChecked(true);
                       }
                       if(skills[i].equals("1")){
                           checkboxcan1.setChecked(true);
                       }
                       if(skills[i].equals("2")){
                           checkboxcan2.setChecked(true);
                       }
                       if(skills[i].equals("3")){
                           checkboxcan3.setChecked(true);
                       }
                       if(skills[i].equals("4")){
                           checkboxcan4.setChecked(true);
                       }
                    }
            // Seeds SList from the ticked "can" boxes, so an untouched form saves the skills it
            // loaded.
            if(checkboxcan0.isChecked()){
                SList.add("0");
            }else {
                SList.remove("0");
            }
            if(checkboxcan1.isChecked()){
                SList.add("1");
        }else {
                    SList.remove("1");
                }
            if(checkboxcan2.isChecked()){
                SList.add("2");
            }else {
                SList.remove("2");
            }
            if(checkboxcan3.isChecked()){
                SList.add("3");
           }else {
                SList.remove("3");
            }
            if(checkboxcan4.isChecked()){
                SList.add("4");
            }else {
                SList.remove("4");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Runs after the load, so sex is either the server value or "" if the query failed.
        sexspinner();
    }

    /**
     * Holds "男" (male), "女" (female) or the server's text. save() sends it and the code-card click
     * passes it on.
     */
    String sex="";

    /**
     * 性别
     */
    private void sexspinner() {
        sexSpinner = (Spinner) findViewById(R.id.sexspinner);
        sex_list = getResources().getStringArray(R.array.sex);
        arr_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sex_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(arr_adapter);
        // Only an exact "男" selects position 0; anything else, including "", selects position 1.
        if (sex.equals("男")) {
            sexSpinner.setSelection(0, true);
        } else {
            sexSpinner.setSelection(1, true);
        }

        // Position 0 sets sex to "男" and position 1 to "女", regardless of the array's label text.
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String name = getResources().getStringArray(R.array.sex)[position];
                switch (position) {
                    case 0:
                        sex = "男";
                        break;
                    case 1:
                        sex = "女";
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 保存用户资料
     */
    private JSONObject save() throws Exception {
        // Form for action 1011: user id plus the current text of each field.
        Map<String, String> map = new HashMap<>();
        map.put("action", "1011");
        map.put("user_id", EMClient.getInstance().getCurrentUser());
        map.put("nickname", etUsername.getText().toString());
        Log.e("eeeeeeeee",etUsername.getText().toString());
        map.put("slogan", tXuanyan.getText().toString());
        Log.e("eeeee",tXuanyan.getText().toString());
        map.put("work", tWorkers.getText().toString());
        map.put("mobile", etPhone.getText().toString());
        map.put("qq", etQQ.getText().toString());
        // Reads sb and wangsb, so the Save click must build them first; a null builder would throw
        // here.
        map.put("skills", sb.toString());
        // Birthday is sent exactly as the picker's text shows it, and may be "" if none was
        // loaded.
        map.put("birthday",etBirthday.getText().toString());
        map.put("sex",sex);
        // Sex comes from the field, which the spinner listener keeps updated.
        map.put("want_learn", wangsb.toString());
        String s = HttpUtil.postRequest("http://server.example/api/loader", map);
        return new JSONObject(s);
    }

    private JSONObject query() throws Exception {
        // Fetches the current user's profile with action 1008; callers read data[0] from the
        // parsed reply.
        Map<String, String> map = new HashMap<>();
        map.put("action", "1008");
        map.put("user_id", EMClient.getInstance().getCurrentUser());

        String s = HttpUtil.postRequest("http://server.example/api/loader", map);
        return new JSONObject(s);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the gallery pick started by an avatar click, and request 2 is the crop
        // started by cropPhoto.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick does not reach cropPhoto, so data.getData() is only read
                    // after RESULT_OK.
                    cropPhoto(data.getData());// 裁剪图片
                }
                break;
            case 2:
                // The crop result is read from the "data" extra because cropPhoto asked for
                // return-data.
                if (data != null) {
                    Bitmap bit = data.getExtras().getParcelable("data");
                    if (bit != null) {
                        // The current millisecond time names the saved file, so each crop gets a
                        // new name.
                        String time = String.valueOf(System.currentTimeMillis());
                        strphoto = FileUtils.saveBitmapStr(bit, time);
                        Log.e("ssss", strphoto);
                        // Errors thrown while building the upload are only printed, and the
                        // preview below is still set.
                        try {
                            changhead(strphoto);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The local preview updates at once, before the upload's outcome is known.
                        ivHead.setImageBitmap(bit);
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private void changhead(String strphoto) throws Exception {
        // Multipart POST with action 1016 and the user id; the photo file is attached only when a
        // path is given.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "1016");
        params.addBodyParameter("user_id", String.valueOf(EMClient.getInstance().getCurrentUser()));
        if (strphoto != null) {
            File file = new File(strphoto);
            params.addBodyParameter("photo", file);
        }
        http.send(HttpRequest.HttpMethod.POST, "http://server.example/api/loader",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LoadingDialog.show(MyMessageActivity.this, "处理中,请稍后...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response.result);
                            // Any reply other than success "1" shows "修改失败!" (change failed) and
                            // keeps the screen open.
                            if (!obj.getString("success").equals("1")) {
                                Toast.makeText(getApplicationContext(), "修改失败!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), "修改成功!", Toast.LENGTH_LONG).show();
                            // After a successful upload, re-queries the profile so that the cached
                            // userJson holds the new picture, then closes.
                            JSONObject jsonObject = (JSONObject) query().getJSONArray("data").get(0);
                            DemoApplication.getInstance().userJson = jsonObject;
                            finish();
                        } catch (Exception e) {
                            // If parsing or the re-query throws, clears Bimp's selected bitmaps
                            // and PublicWay's activity list, and still closes.
                            Bimp.tempSelectBitmap.clear();
                            PublicWay.activityList.clear();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "修改失败!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Avatar and code-card clicks: the avatar opens the image picker as request 1, and the card
     * row opens SiglePage with type "erweima" plus nickname, user id and sex.
     */
    private class linearonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id, so a view not listed here does nothing.
            switch (v.getId()) {
                case R.id.ivHead:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    break;
                case R.id.Lineaterweima:
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", "erweima");
                    intent1.putExtra("nickname", etUsername.getText().toString());
                    Log.e("1ee", etUsername.getText().toString());
                    intent1.putExtra("user_id", EMClient.getInstance().getCurrentUser());
                    intent1.putExtra("sex", sex);
                    Log.e("1ee", sex);
                    intent1.setClass(MyMessageActivity.this, SiglePage.class);
                    startActivity(intent1);
                    break;
            }
        }
    }
    /**
     * Keeps SList matching the "can" boxes. A CheckBox toggles before its click listener runs, so
     * isChecked is the new state: ticking adds the code and unticking removes one copy of it.
     */
    private class boxOnCilck implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkboxcan0:
                    if (checkboxcan0.isChecked()) {
                        SList.add("0");
                    } else {
                        SList.remove("0");
                    }
                    break;
                case R.id.checkboxcan1:
                    if (checkboxcan1.isChecked()) {
                        SList.add("1");
                    } else {
                        SList.remove("1");
                    }
                    break;
                case R.id.checkboxcan2:
                    if (checkboxcan2.isChecked()) {
                        SList.add("2");
                    } else {
                        SList.remove("2");
                    }
                    break;
                case R.id.checkboxcan3:
                    if (checkboxcan3.isChecked()) {
                        SList.add("3");
                    } else {
                        SList.remove("3");
                    }
                    break;
                case R.id.checkboxcan4:
                    if (checkboxcan4.isChecked()) {
                        SList.add("4");
                    } else {
                        SList.remove("4");
                    }
                    break;
            }
        }
    }
    /**
     * Same as boxOnCilck, but for the "want" boxes and SwantList, which becomes want_learn on
     * save.
     */
    private class boxiwantOnCilck implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkBoxwant0:
                    if (checkBoxwant0.isChecked()) {
                        SwantList.add("0");
                    } else {
                        SwantList.remove("0");
                    }
                    break;
                case R.id.checkBoxwant1:
                    if (checkBoxwant1.isChecked()) {
                        SwantList.add("1");
                    } else {
                        SwantList.remove("1");
                    }
                    break;
                case R.id.checkBoxwant2:
                    if (checkBoxwant2.isChecked()) {
                        SwantList.add("2");
                    } else {
                        SwantList.remove("2");
                    }
                    break;
                case R.id.checkBoxwant3:
                    if (checkBoxwant3.isChecked()) {
                        SwantList.add("3");
                    } else {
                        SwantList.remove("3");
                    }
                    break;
                case R.id.checkBoxwant4:
                    if (checkBoxwant4.isChecked()) {
                        SwantList.add("4");
                    } else {
                        SwantList.remove("4");
                    }
                    break;
            }
        }
    }
}
