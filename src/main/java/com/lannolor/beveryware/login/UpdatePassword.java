/*
 * Hosts one fragment where the user sets a new password, which is checked locally, sent to the
 * server off the UI flow and, on success, followed by opening BEverywareHomeActivity. onCreate
 * adds UpdatePasswordFragment only on a fresh start. The save button first runs
 * isInputFieldsCorrect, which copies both fields' text into the password and confirmPassword
 * fields; callUpdatePassword then reads password inside its background task, so validation must
 * run first.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.WebServiceResponse;

public class UpdatePassword extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);

		// A non-null savedInstanceState means the fragment manager restores the fragment itself,
		// and adding here would stack a second copy; nothing is added while the activity is
		// finishing.
		if (savedInstanceState == null && !isFinishing()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.container, new UpdatePasswordFragment());
			// commitAllowingStateLoss does not throw if the activity's state has already been
			// saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static class UpdatePasswordFragment extends CustomFragment {

		private EditText passwordTxt, confirmPasswordTxt;
		private TextView saveBtn;
		private float x1, x2;
		private String password = "", confirmPassword = "";

		public UpdatePasswordFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.update_password, container, false);
			initView(rootView);
			fillUpView();
			return rootView;
		}

		@Override
		protected void onSuccessDataReceived(Method method, WebServiceResponse dataObject) {
		}
		
		@Override
		protected void onFailureDataReceived(Method method, WebServiceResponse dataObject) {
		}

		private void initView(View view) {
			passwordTxt = (EditText) view.findViewById(R.id.update_password_edt);
			confirmPasswordTxt = (EditText) view.findViewById(R.id.update_password_confirm_edt);
			saveBtn = (TextView) view.findViewById(R.id.update_password_save_btn);
		}

		private void fillUpView() {
			saveBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isInputFieldsCorrect()) {
						callUpdatePassword();
					}
				}
			});
		}
		
		/**
		 * Checks run in order and stop at the first failure, each showing its own toast: empty
		 * password, empty confirmation, password length outside 4 to 12, then mismatch. Example:
		 * "abc" and "abc" fails on length (3 < 4) before equality is tested, while "abcd" and
		 * "abce" passes length and fails on mismatch. Only the password's length is tested; the
		 * confirmation just has to equal it.
		 */
		private boolean isInputFieldsCorrect(){
			boolean isInputFieldsCorrect = false;
			
			// These are kept in fields, not locals, because the background task in
			// callUpdatePassword reads password after this method returns.
			password = passwordTxt.getText().toString();
			confirmPassword = confirmPasswordTxt.getText().toString();
			
			int passwordLength = password.length();
			int confirmPasswordLength = confirmPassword.length();
			
			if(passwordLength == 0){
				showToast("Close but no cigar","Please enter a password.");
				return isInputFieldsCorrect;
			}else if(confirmPasswordLength == 0){
				showToast("Close but no cigar","Please confirm your new password.");
				return isInputFieldsCorrect;
			}else if(passwordLength < 4 || passwordLength > 12){
				showToast("Close but no cigar","Please make sure your password is between 4 and 12 characters.");
				return isInputFieldsCorrect;
			}
			else if(!password.equals(confirmPassword)){
				showToast("Close but no cigar","Make sure your password and confirmation match.");
				return isInputFieldsCorrect;
			}
			
			isInputFieldsCorrect = true;
			return isInputFieldsCorrect;
		}
		
		private void callUpdatePassword(){
			// doItBg calls the gateway with the validated password and returns its boolean result,
			// which doAfter casts back to Boolean.
			new BackgroundService(this) {
				public Object doItBg(Object... params) {
					WebServiceGateway webServiceGateway = WebServiceGateway.getInstance();
					return webServiceGateway.updatePassword(getActivity(), password).getBooleanVal();
				}

				public void doAfter(Object obj) {
					boolean isPasswordUpdated = (Boolean) obj;
					// On success the home activity is started with a slide-in-from-right
					// transition; on failure the user stays on this screen with a toast.
					if (isPasswordUpdated) {
						Intent i = new Intent(getActivity(), BEverywareHomeActivity.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						showToast("Sorry about that...", "We couldn't update your password.");
					}
				}
			}.execute();
		}
		
	}

}
