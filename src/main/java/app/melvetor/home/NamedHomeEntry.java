package app.melvetor.home;

public class NamedHomeEntry extends HomeItem {
    public int position;
    public String name;
}
