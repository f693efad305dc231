package account.settings.dialogs;

/** One row of res/raw/country_codes.json: a country's ISO code and its calling code. */
public class CountryCodeEntry {
    private String iso;
    private int code;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
