/*
 * Sends the trimmed feedback text and email through the user API on a background task, and refuses
 * to send when the trimmed text is empty. On success it thanks the user and closes; on failure it
 * stays open so the user can try again.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.utils.Lg;

/**
 * 反馈：内容(必填)和邮箱发给服务器。
 */
public class UserFeedbackActivity extends BaseActivity {
	private EditText content;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		content = (EditText) findViewById(R.id.feedback_content);
		email = (EditText) findViewById(R.id.feedback_email);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					// The email is trimmed but may be empty, and is sent as it is.
					new FeedbackTask().execute(text, email.getText().toString().trim());
				}
			}
		});
	}

	class FeedbackTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception from the request becomes false, so onPostExecute only has to check the
			// Boolean.
			try {
				getApplicationContext().getApi().userOperations().sentFeedback(params[0], params[1]);
				return true;
			} catch (Exception e) {
				Lg.e(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
