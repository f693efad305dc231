package app.core2;

/** A sign-in step that waits for data (the text of a verification SMS) to go on. */
public interface ILoginTaskProvider {
    void setDataReceived(String data);
}
