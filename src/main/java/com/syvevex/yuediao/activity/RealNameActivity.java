/*
 * Collects a real name, an ID number and a picked photo, and uploads them as a multipart POST with
 * action 1007. Tapping mvAdd starts an image pick with request code 1. onActivityResult shows a
 * resized preview with Picasso and saves the full bitmap to a file through FileUtils, keeping its
 * path in strphoto. real_next checks name, then ID number, then photo, and calls submitRealName
 * only when all three are present. After a response that parses, alert clears strphoto and
 * finishes the activity.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

//身份认证
public class RealNameActivity extends Activity implements View.OnClickListener {
	private EditText et_id;
	private EditText et_myname;
	private ImageButton ib_back;
	private ImageView addimg;
	private String picPath = null;
	private Button real_next;
	private String Real_name; //姓名	 real_name
	private String Code; //身份证号码	code
	/**
	 * Path of the saved photo file. It is null until a pick is saved, and a non-null value is
	 * required before submitting. alert resets it to null.
	 */
	private String strphoto;
	protected ImageLoader imageLoader;
	DisplayImageOptions options; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_shenfenrenzhen);
		et_id = (EditText) findViewById(R.id.etIDnum);
		et_myname = (EditText) findViewById(R.id.et_MYName);
		ib_back = (ImageButton) findViewById(R.id.ibBack);
		ib_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				RealNameActivity.this.finish();
			}				
		});
		addimg = (ImageView) findViewById(R.id.mvAdd);
		real_next = (Button) findViewById(R.id.real_next);
		addimg.setOnClickListener(this);
		real_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mvAdd:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// Request code 1 must match the case handled in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.real_next:
			Real_name = et_myname.getText().toString().trim();
			Code = et_id.getText().toString().trim();
			// Input is trimmed first, so a whitespace-only entry counts as empty. The first
			// missing field shows its toast and stops the submission.
			if (Real_name.equals("")) {
				Toast.makeText(RealNameActivity.this, "请填写真实姓名！",
						Toast.LENGTH_SHORT).show();
				return ;
			}
			if (Code.equals("")) {
				Toast.makeText(RealNameActivity.this, "请填写身份证号码！",
						Toast.LENGTH_SHORT).show();
				return ;
			}		

			if (strphoto == null) {
				Toast.makeText(RealNameActivity.this, "请选择图片！", Toast.LENGTH_SHORT)
						.show();
				return ;
			}
			try {
				submitRealName(strphoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The 500x500 resize applies only to the preview. The uploaded file is saved from
				// the full bitmap that MediaStore decodes from the same Uri.
				Picasso.with(this)
				.load(data.getData())
				.resize(500, 500)
				.into(addimg);
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(RealNameActivity.this.getContentResolver(),data.getData());
					// The current time in milliseconds is passed to saveBitmapStr as the name
					// argument.
					String time = String.valueOf(System.currentTimeMillis());
					strphoto = FileUtils.saveBitmapStr(bitmap, time);
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Asks a crop activity for a 4:6 crop scaled to 350x350, with the bitmap returned in the
		// result extras. The result comes back under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 6);
		// outputX,outputY是剪切的大小
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		// return-data为true时，会直接返回bitmap数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	/**
	 * The only place strphoto is reset. The activity finishes once the user confirms the dialog.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请等待管理员通过验证")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						strphoto = null;					
						RealNameActivity.this.finish();						
					}
				}).create();
		dialog.show();
	}
	private void submitRealName(String path)
			throws Exception {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1007");
		params.addBodyParameter("real_name", String.valueOf(Real_name));
		params.addBodyParameter("code", String.valueOf(Code));
		params.addBodyParameter("user_id", String.valueOf(EMClient.getInstance().getCurrentUser()));
		// With a null path the request carries no photo part. Callers from onClick always pass a
		// non-null path.
		if (path != null) {
			File file = new File(path);
			params.addBodyParameter("photo", file);
		}
		http.send(HttpRequest.HttpMethod.POST, "http://app-backend.example/api/loader", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The loading dialog shown here is dismissed in both onSuccess and
						// onFailure.
						LoadingDialog.show(RealNameActivity.this, "处理中,请稍后...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String resultMsg = (String) jsonObject.get("msg");
							Toast.makeText(getApplicationContext(),
									resultMsg, Toast.LENGTH_LONG).show();
							alert();
						} catch (Exception e) {
							Bimp.tempSelectBitmap.clear();
							PublicWay.activityList.clear();
							finish();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"提交失败!", Toast.LENGTH_LONG).show();
					}
				});
	}

	
}
