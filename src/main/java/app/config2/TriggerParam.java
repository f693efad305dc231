/*
 * Holds one parameter as an unchanging name, type and value triple; toString renders it as "Param
 * name type = value".
 */
package app.config2;

import app.helpers.AppHelpers;

public class TriggerParam {
    public final String name;
    public final String type;
    public final String value;

    public TriggerParam(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return AppHelpers.newBuilder("Param ")
                .append(name).append(" ")
                .append(type).append(" = ").append(value)
                .toString();
    }
}
