/*
 * Builds the registration form in code from the description the model fetches, then sends the
 * entered values and finishes. Both requests run on the io scheduler and report back on the main
 * thread. They are held in mRequests, so onDestroy disposes them and no callback reaches a
 * destroyed activity. send needs showForm to have run first, and it can only be reached through
 * the button that showForm creates.
 */
package com.calravel.pra.registration.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pra.registration.Registration;
import com.calravel.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the station service's registration form and sends it; the credentials answered are saved
 * and the activity returns RESULT_OK. Back cancels.
 */
public class RegistrationActivity extends BaseActivity {

    private static final String TAG = "RegistrationActivity";

    /**
     * Inputs keyed by field name in the form's order, which LinkedHashMap keeps for the sent
     * values. If a field name appears twice, only the later input's value is sent.
     */
    private final Map<String, EditText> mFields = new LinkedHashMap<>();
    private final CompositeDisposable mRequests = new CompositeDisposable();
    private LinearLayout mForm;
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Part of the start, like the splash: no child-security lock here.
        setChildSecurityCheckEnabled(false);
        setTitle(R.string.registration_title);
        mForm = new LinearLayout(this);
        mForm.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mForm);
        setContentView(scroll);
        // A device that no longer needs to register is done at once.
        mRequests.add(Maybe.fromCallable(() -> getModel().registration().getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showForm, this::fail, this::done));
    }

    @Override
    protected void onDestroy() {
        mRequests.dispose();
        super.onDestroy();
    }

    private void showForm(Registration.FormConfig form) {
        TextView title = new TextView(this);
        title.setText(form.getTitle());
        mForm.addView(title);
        // The form must list its fields, since a null list would throw here; each field becomes
        // one input whose hint is its label.
        for (Registration.Field field : form.getFields()) {
            EditText input = new EditText(this);
            input.setHint(field.getLabel());
            mForm.addView(input);
            mFields.put(field.getName(), input);
        }
        mSend = new Button(this);
        mSend.setText(R.string.registration_send);
        mSend.setOnClickListener(v -> send());
        mForm.addView(mSend);
    }

    private void send() {
        // Values are trimmed, so an input holding only spaces is sent as an empty string.
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, EditText> field : mFields.entrySet()) {
            values.put(field.getKey(), field.getValue().getText().toString().trim());
        }
        // Disabled while the request runs so that a second tap can't send twice. It is enabled
        // again only on failure, because success finishes the activity.
        mSend.setEnabled(false);
        mRequests.add(Single.fromCallable(() -> getModel().registration().register(values))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(credentials -> done(), e -> {
                    mSend.setEnabled(true);
                    fail(e);
                }));
    }

    /**
     * Both requests share this handler. It logs and shows a toast but leaves the activity open;
     * after a failed send, the enabled button allows another try.
     */
    private void fail(Throwable e) {
        LogUtils.w(TAG, "Registration failed", e);
        App.toast(R.string.registration_failed);
    }

    private void done() {
        // RESULT_OK means either that the device registered or that the form fetch came back
        // empty, meaning no registration is needed.
        setResult(RESULT_OK);
        finish();
    }
}
