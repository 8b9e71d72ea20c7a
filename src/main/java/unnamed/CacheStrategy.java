package unnamed;

public final class CacheStrategy {
    public final Request networkRequest;
    public final Response cacheResponse;

    public CacheStrategy(Request networkRequest, Response cacheResponse) {
        this.networkRequest = networkRequest;
        this.cacheResponse = cacheResponse;
    }

    public static boolean isCacheable(Request request, Response response) {
        boolean keep = false;
        // Listed codes are cacheable by default; 302 and 307 only with explicit freshness or
        // public/private directives.
        switch (response.code) {
            case 200: // OK
            case 203: // Non-Authoritative Information
            case 204: // No Content
            case 300: // Multiple Choices
            case 301: // Moved Permanently
            case 308: // Permanent Redirect
            case 404: // Not Found
            case 405: // Method Not Allowed
            case 410: // Gone
            case 414: // Request-URI Too Long
            case 501: // Not Implemented
                keep = true;
                break;
            case 302: // Found
            case 307: // Temporary Redirect
                // A temporary redirect is kept only if Expires, max-age, public or private is
                // present.
                keep = !(response.header("Expires") == null &&
                        response.cacheControl().maxAgeSeconds == -1 &&
                        !response.cacheControl().isPublic &&
                        !response.cacheControl().isPrivate);
                break;
            default:
                keep = false;
        }
        // A no-store directive on either the response or the request vetoes caching.
        if (keep) {
            if (!response.cacheControl().noStore) {
                // The request's cache control is parsed lazily from its headers
                CacheControl cacheControl = request.cacheControl;
                // Parsed once and stored on the request, so later calls reuse it.
                if (cacheControl == null) {
                    cacheControl = CacheControl.parse(request.headers);
                    request.cacheControl = cacheControl;
                }
                keep = !cacheControl.noStore;
            } else {
                keep = false;
            }
        }
        return keep;
    }
}
