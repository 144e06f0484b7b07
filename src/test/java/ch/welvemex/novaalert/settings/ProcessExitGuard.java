package ch.welvemex.novaalert.settings;

/**
 * The app ends its process when it stops (killProcess, System.exit). On a device the next start is
 * a new process; here that would end the test run, so app threads' exits are refused (the runner's
 * own exit, on the "main" thread, passes).
 */
public final class ProcessExitGuard extends SecurityManager {
    private static boolean installed;

    public static synchronized void install() {
        if (!installed) {
            System.setSecurityManager(new ProcessExitGuard());
            installed = true;
        }
    }

    @Override
    public void checkExit(int status) {
        if (!"main".equals(Thread.currentThread().getName())) {
            throw new SecurityException("the app's process stays for the next test");
        }
    }

    @Override
    public void checkPermission(java.security.Permission perm) {
    }

    @Override
    public void checkPermission(java.security.Permission perm, Object context) {
    }
}
