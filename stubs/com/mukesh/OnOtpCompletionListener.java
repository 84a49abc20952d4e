// Stand-in for OtpView (not served on Maven Central): told the code once all its characters are typed.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
