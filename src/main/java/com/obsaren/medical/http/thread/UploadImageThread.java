/*
 * Uploads files on a background thread with UploadFile.post for an activity, then, on the
 * constructing thread, submits the uploaded image path prefixed with HttpApiUtils.HOST, together
 * with the uid parameter, as a follow-up POST whose response goes to callbackMethod. run() reads
 * the reply's result flag. On success it sends message 1 carrying the data string, a server
 * failure posts its message as a toast, and I/O or JSON errors send message 2.
 */
package com.obsaren.medical.http.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UploadImageThread extends Thread
{

	private String actionUrl;
	private Map<String, String> params;
	private Map<String, File> files;
	private Activity act;
	private String callbackMethod;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 提交上传后的头像地址
				String headImg = msg.obj.toString();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The path is joined to the host with a slash, e.g. data "img/1.png" becomes HOST
				// + "/img/1.png", so a leading slash in data produces two slashes.
				list.add(new BasicNameValuePair("avatar",
						HttpApiUtils.HOST + "/" + headImg));
				// uid must be present in the upload params, as it is read back here for the
				// follow-up request.
				list.add(new BasicNameValuePair("uid", params.get("uid")));
				HttpManager
						.requestPostParam(
								HttpApiUtils.USER_UPLOAD_IMG_URL,
								list, act, true, callbackMethod);
				break;
			case 2:// 上传失败
				Toast.makeText(act, "头像上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 上传异步线程
	 * 
	 * @param actionUrl
	 * @param params
	 * @param files
	 */
	public UploadImageThread(final String actionUrl,
			final Map<String, String> params,
			final Map<String, File> files,
			final Activity act, String callbackMethod)
	{
		this.actionUrl = actionUrl;
		this.params = params;
		this.files = files;
		this.act = act;
		this.callbackMethod = callbackMethod;
	}

	@Override
	public void run()
	{

		try
		{
			String result = UploadFile.post(actionUrl, params, files);
			System.out.println("上传头像返回结果：" + result.toString());
			JSONObject jsonObject = new JSONObject(result.toString());
			boolean success = jsonObject.getBoolean("result");
			if (success)
			{
				// Unlike the fragment variant, data is read as a plain string path rather than as
				// a nested object with a Url field.
				handler.obtainMessage(1, jsonObject.getString("data")).sendToTarget();
			} else
			{
				final String message = jsonObject.getString("message");
				// Toast 只能在主线程显示
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(act, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

		} catch (IOException e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} catch (JSONException e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
}
