package dkds.vkd.piclab;

/** One form field of a FilterApiClient request. */
public class RequestParam {
    final String name;
    final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
