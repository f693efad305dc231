package app.storage.locations.ui;

//
// base dialog utils
//
public class DialogBase {
}
