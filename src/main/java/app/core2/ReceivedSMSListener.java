package app.core2;

/** Gets the text of a verification SMS caught by SmsReceiver, or "" when the wait timed out. */
public interface ReceivedSMSListener {
    void onSms(String message);
}
