package unnamed;

@Deprecated
public interface Lifecycle3 {

    void start();

    void stop();
}
