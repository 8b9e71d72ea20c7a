package unnamed;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class AlgorithmRegistrar {

    /**
     * Registers the key built from the builder and the identifier, then starts a new key with the given prefix.
     */
    public static StringBuilder appendAlgorithm(
            StringBuilder builder,
            ASN1ObjectIdentifier identifier,
            ConfigurableProvider provider,
            String className,
            String nextPrefix) {
        // The registered name is the builder's current text followed by the identifier's string
        // form.
        builder.append(identifier);
        provider.addAlgorithm(builder.toString(), className);
        // The passed builder is left as is; callers must continue with the returned one.
        builder = (new StringBuilder()).append(nextPrefix);
        return builder;
    }
}
