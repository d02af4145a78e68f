package net;

/** The application protocols a caller can offer over TLS, each with the ALPN name it is sent as. */
public enum Protocol {
    HTTP_1_1("http/1.1"),
    HTTP_2("h2");

    private final String alpnName;

    Protocol(String alpnName) {
        this.alpnName = alpnName;
    }

    public String alpnName() {
        return alpnName;
    }
}
