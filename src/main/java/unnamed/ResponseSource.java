package unnamed;

public interface ResponseSource {
    /**
     * Implementations return the Response for the given InterceptorChain.
     */
    Response getResponse(InterceptorChain chain);

    interface Callback {

    }
}
