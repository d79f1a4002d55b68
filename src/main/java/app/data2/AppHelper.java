package app.data2;

/**
 * The app-wide helper singleton: the small services that the screens and services share.
 */
public class AppHelper {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }
}
