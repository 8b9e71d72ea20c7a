/*
 * Chooses, for a TLS connection attempt on an SSLSocket, the next ConnectionSpec in the list that
 * the socket is compatible with. It then narrows the socket's enabled protocols and cipher suites
 * to match that spec. nextModeIndex makes repeated calls on one selector walk forward, so each
 * retry tries the next compatible spec, and isFallbackPossible records whether one remains.
 * isFallback is read here but never set by this class.
 */
package unnamed;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {
    public boolean isFallbackPossible;
    public boolean isFallback;
    public int nextModeIndex;
    public final List<ConnectionSpec> connectionSpecs;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        super();
        this.nextModeIndex = 0;
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Searches from nextModeIndex and leaves it just past the chosen spec. With specs [A, B, C]
     * where only A and C fit, the first call returns A with index 1 and isFallbackPossible true.
     * The second returns C with index 3 and isFallbackPossible false. An empty or exhausted list
     * throws. The spec is returned as listed, not the narrowed copy.
     */
    public final ConnectionSpec configureSecureSocket(SSLSocket socket) throws UnknownServiceException {
        ConnectionSpec spec;
        int index = this.nextModeIndex;
        int size = this.connectionSpecs.size();
        while(true) {
            if(index >= size) {
                spec = null;
                break;
            }

            spec = this.connectionSpecs.get(index);
            if(spec.isCompatible(socket)) {
                this.nextModeIndex = index + 1;
                break;
            }

            ++index;
        }

        if(spec == null) {
            StringBuilder message = new StringBuilder();
            message.append("Unable to find acceptable protocols. isFallback=");
            message.append(this.isFallback);
            message.append(", modes=");
            message.append(this.connectionSpecs);
            message.append(", supported protocols=");
            message.append(Arrays.toString(socket.getEnabledProtocols()));
            throw new UnknownServiceException(message.toString());
        }

        // A later compatible spec allows a retry with fallback.
        this.isFallbackPossible = false;
        index = this.nextModeIndex;
        while(true) {
            if(index >= this.connectionSpecs.size()) {
                break;
            }

            if(this.connectionSpecs.get(index).isCompatible(socket)) {
                this.isFallbackPossible = true;
                break;
            }

            ++index;
        }

        boolean isFallback = this.isFallback;
        // A null list in the spec keeps the socket's enabled list. Otherwise only entries both
        // enabled on the socket and named by the spec are kept.
        String[] cipherSuites = spec.cipherSuites == null ? socket.getEnabledCipherSuites() : TlsUtil.intersect(CipherSuiteOrder.ORDER_BY_NAME, socket.getEnabledCipherSuites(), spec.cipherSuites);
        String[] tlsVersions = spec.tlsVersions == null ? socket.getEnabledProtocols() : TlsUtil.intersect(TlsUtil.NATURAL_ORDER, socket.getEnabledProtocols(), spec.tlsVersions);
        String[] supportedCipherSuites = socket.getSupportedCipherSuites();
        Comparator comparator = CipherSuiteOrder.ORDER_BY_NAME;
        byte[] emptyBytes = TlsUtil.EMPTY_BYTE_ARRAY;
        int position = 0;
        int supportedCount = supportedCipherSuites.length;
        int fallbackIndex = -1;
        // TLS_FALLBACK_SCSV is looked up among the supported suites, not the enabled ones. When
        // isFallback is set and the suite is found, it is appended last, so three suites become
        // four.
        while(true) {
            if(position >= supportedCount) {
                break;
            }

            if(comparator.compare(supportedCipherSuites[position], "TLS_FALLBACK_SCSV") == 0) {
                fallbackIndex = position;
                break;
            }

            ++position;
        }

        if(isFallback && fallbackIndex != -1) {
            String fallbackSuite = supportedCipherSuites[fallbackIndex];
            String[] extended = new String[cipherSuites.length + 1];
            System.arraycopy(cipherSuites, 0, extended, 0, cipherSuites.length);
            extended[extended.length - 1] = fallbackSuite;
            cipherSuites = extended;
        }

        ConnectionSpec.Builder builder = new ConnectionSpec.Builder(spec);
        builder.cipherSuites(cipherSuites);
        builder.tlsVersions(tlsVersions);
        ConnectionSpec specToApply = new ConnectionSpec(builder);
        if(specToApply.tlsVersions != null) {
            socket.setEnabledProtocols(specToApply.tlsVersions);
        }

        if(specToApply.cipherSuites != null) {
            socket.setEnabledCipherSuites(specToApply.cipherSuites);
        }

        return spec;
    }
}
