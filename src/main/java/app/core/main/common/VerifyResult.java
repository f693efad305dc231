package app.core.main.common;

/** A boolean answer handed back through a parameter (e.g. whether an error may be reported). */
public class VerifyResult {
    public boolean value;

    public VerifyResult() {
    }

    public VerifyResult(boolean value) {
        this.value = value;
    }
}
