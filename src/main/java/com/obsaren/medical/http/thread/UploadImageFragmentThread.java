/*
 * Uploads files on a background thread through UploadFile.post and then, on the thread that
 * created the object, submits the returned image URL together with the accountId parameter as a
 * follow-up POST for a fragment. run() parses the upload reply and sends message 1 with the URL,
 * or message 2 on an I/O or JSON failure. A failure reported by the server is shown as a toast
 * posted to the same handler. Each toast is skipped once the fragment is no longer attached to an
 * activity.
 */
package com.obsaren.medical.http.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
public class UploadImageFragmentThread extends Thread
{

	private String actionUrl;
	private Map<String, String> params;
	private Map<String, File> files;
	private Fragment fragment;
	private String callbackMethod;
	/**
	 * Bound to the Looper of the constructing thread, so construction must happen on the UI thread
	 * for the toasts and the follow-up request.
	 */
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
				list.add(new BasicNameValuePair("avatar", headImg));
				// accountId is read back from the same params map sent with the upload, so callers
				// must include it there.
				list.add(new BasicNameValuePair("accountId", params
						.get("accountId")));
				HttpManager.requestFragmentPostParam(
						HttpApiUtils.USER_UPLOAD_IMG_URL,
						list, fragment, true, callbackMethod);
				break;
			case 2:// 上传失败
				if (fragment.getActivity() != null)
				{
					Toast.makeText(fragment.getActivity(), "头像上传失败",
							Toast.LENGTH_SHORT).show();
				}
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
	public UploadImageFragmentThread(
			final String actionUrl,
			final Map<String, String> params,
			final Map<String, File> files,
			final Fragment fragment, String callbackMethod)
	{
		this.actionUrl = actionUrl;
		this.params = params;
		this.files = files;
		this.fragment = fragment;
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
			// getBoolean throws JSONException if result is absent or cannot be read as a boolean,
			// which leads to message 2.
			boolean success = jsonObject.getBoolean("result");
			if (success)
			{
				// The datas value is itself parsed as a JSON object, e.g.
				// {"result":true,"datas":{"Url":"a.png"}} yields a.png as the URL sent with
				// message 1.
				String data = jsonObject.getString("datas");
				JSONObject json = new JSONObject(data);
				String headImg = json.getString("Url");
				Message message = new Message();
				message.obj = headImg;
				message.what = 1;
				handler.sendMessage(message);
			} else
			{
				final String message = jsonObject.getString("message");
				// Toast 只能在主线程显示
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (fragment.getActivity() != null)
						{
							Toast.makeText(fragment.getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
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
