package app.files.misc;

public interface MenuActionCallback {
}
