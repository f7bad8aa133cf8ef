/*
 * Lets the user edit and post a share message to the platform named by the "source" extra,
 * optionally attaching an image stored at a fixed external-storage path. onCreate builds the
 * starting text from the intent extras, and initView binds the views and wires the image toggle,
 * the live character counter and the send button. The send button hands the text, plus image bytes
 * when sendImg is still true, to the share service, whose listener drives the pending view and the
 * result toasts. sendImg starts true, is cleared when the image cannot be loaded or the user taps
 * it away, and only the send handler reads it. The image file is deleted on destroy and after
 * SentWeiboTask finishes.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.exceptions.WeiboException;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.ui.components.TitleButtonView;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserShareActivity extends BaseActivity {
	/* {{ Fields */
	private TextView titleView;
	/* 分享来源标识 */
	private String source;
	/* 标题 */
	private String title;
	/* URL */
	private String url;
	/* 内容 */
	private String content;
	/**
	 * Character limit used by the counter and the text watcher; the trim in onCreate uses its own
	 * literals 140 and 139.
	 */
	int num = 140;
	/* 输入框 */
	EditText weiboText;
	TextView hasnum;
	private ImageView img;
	private ImageView cancel;
	private QianquApi api;
	private String saveFilePaht;
	public Constants.Error responseError;
	private String message;
	private String user;
	private TitleButtonView rightBtn;
	 public Boolean sendImg=true;
	/* 加载中 */
	private View pendingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share);
		source = getIntent().getStringExtra("source");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		user=getIntent().getStringExtra("user");
		content=getText(R.string.invite_text)+" "+"@"+user+" "+getText(R.string.share_text_a)+title+"-"+url;
		// A text over 140 characters is cut to its first 139, so the counter then shows 1.
		if(content.length()>140){
			content=content.substring(0, 139);
		}
		api=getApplicationContext().getApi();
		initView();
	}

	@SuppressLint({ "ParserError", "ParserError" })
	public void initView() {
		titleView = (TextView) findViewById(R.id.base_title_tv);
		titleView.setText("\u5206\u4eab");
		img = (ImageView) findViewById(R.id.img);
		cancel = (ImageView) findViewById(R.id.cancel);
		saveFilePaht = Environment.getExternalStorageDirectory().getPath()+ File.separator + "jalmetia" + File.separator + "weibo.jpg";
		// createFromPath yields null when the file is missing or cannot be decoded, which hides
		// the preview and its cancel button and turns image sending off.
		if(Drawable.createFromPath(new File(saveFilePaht).getAbsolutePath())!=null){
			img.setImageDrawable(Drawable.createFromPath(new File(saveFilePaht).getAbsolutePath()));
		}else{
			img.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			sendImg=false;
		}
		
		// Tapping the image does the same as the cancel button: hide both and stop attaching the
		// image.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				sendImg=false;
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				sendImg=false;
			}
		});

		rightBtn=(TitleButtonView)findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.sent_selector);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final UMSocialService mController;

					// 配置需要分享的相关平台
					mController = UMServiceFactory.getUMSocialService("Share", RequestType.SOCIAL);
					

					// 设置分享内容
					UMShareMsg shareMsg = new UMShareMsg();
					// weiboText and pendingView are bound further down in initView; this handler
					// can use them because it runs only on a click, after initView has returned.
					shareMsg.text = UserShareActivity.this.weiboText.getText().toString();
					// Decodes the file again at send time and converts it to PNG bytes through
					// Bitmap2Bytes.
					if (sendImg) {
						Bitmap bmp = BitmapFactory.decodeFile(UserShareActivity.this.saveFilePaht);
						shareMsg.setMediaData(new UMRichMedia(Bitmap2Bytes(bmp), UMediaObject.MediaType.IMAGE));
					}
					// 直接分享
					SHARE_MEDIA type = null;
					// Only "SINA" and "TENCENT" are mapped; any other source leaves type null, and
					// null is passed to postShare as is.
					if (source.equals("SINA")) {
						type = SHARE_MEDIA.SINA;
					} else if (source.equals("TENCENT")) {
						type = SHARE_MEDIA.TENCENT;
					}
					mController.postShare(context, type, shareMsg, new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
							pendingView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
							// On code 200 the activity finishes before the success toast, which is
							// shown through the context.
							if (eCode == 200) {
								finish();
								Toast.makeText(context, "\u5206\u4eab\u6210\u529f.", Toast.LENGTH_SHORT).show();
							} else {
								pendingView.setVisibility(View.GONE);
								String eMsg = "";
								// For -101 an extra toast is shown first; the generic failure
								// toast with the code follows in every failure case, and eMsg is
								// always empty here.
								if (eCode == -101) {
									Toast.makeText(context, "\u6388\u6743\u8fc7\u671f\u8bf7\u4ece\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
								}
								Toast.makeText(context, "\u5206\u4eab\u5931\u8d25[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
							}
						}

					});

			}
		});
		hasnum = (TextView) findViewById(R.id.tv_num);
		weiboText = (EditText) findViewById(R.id.text);
		pendingView = findViewById(R.id.pending_view);
		if (null != content) {
			weiboText.setText(content);
		}
		// Initial remaining count is num minus the prefilled length, for example 140 - 120 = 20.
		hasnum.setText(num - weiboText.getText().length() + "");
		weiboText.addTextChangedListener(new TextWatcher() {
			private int selectionStart, selectionEnd;
			private CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int number = num - s.length();
				hasnum.setText(number + "");
				selectionStart = weiboText.getSelectionStart();
				selectionEnd = weiboText.getSelectionEnd();
				// temp is the sequence passed to beforeTextChanged; when its length exceeds num,
				// the span from one before the cursor to the selection end is deleted, the text is
				// reset and the cursor moves to the start. Typing a 141st character at the end
				// gives delete(140, 141).
				if (temp.length() > num) {
					((Editable) s).delete(selectionStart - 1, selectionEnd);
					weiboText.setText(s);
					weiboText.setSelection(0);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the edited text with four caller-supplied parameters through the API on a background
	 * thread; failures are recorded in responseError instead of being thrown.
	 */
	class SentWeiboTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Cleared before each run so that a previous failure does not carry over into
			// onPostExecute.
			responseError = null;
			pendingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@SuppressLint("ParserError")
		protected String doInBackground(String... params) {
			try {
				message = weiboText.getText().toString();
				api.userOperations().sentWeibo(message,params[0], params[1], params[2], params[3]);
			} catch (WeiboException e) {
				Lg.e(e);
				// A WeiboException maps to WEIBO_ERROR, which shows the duplicate-post toast; any
				// other exception maps to COMMON_ERROR.
				responseError = Constants.Error.WEIBO_ERROR;
			} catch (Exception e) {
				Lg.e(e);
				responseError = Constants.Error.COMMON_ERROR;
			}
			// Always returns the same string; the outcome travels only through responseError.
			return "success";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pendingView.setVisibility(View.GONE);
			// The saved image is deleted whether the post succeeded or failed.
			delImg();
			if (responseError == null) {
				toast("分享成功");
				finish();
			} else {
				if (responseError.equals(Constants.Error.WEIBO_ERROR)) {
					toast("不能重复发送微博");
				} else if (responseError.equals(Constants.Error.COMMON_ERROR)) {
					toast("网络异常稍后重试");
				}

			}
		}
	}

	private void delImg() {
		File saveFile = new File(saveFilePaht);
		if (saveFile.exists()) {
			saveFile.delete();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the shared image file when the screen goes away, even if nothing was sent.
		delImg();
		super.onDestroy();
	}

	/**
	 * Encodes as PNG; the quality value 100 has no effect for a lossless format.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
