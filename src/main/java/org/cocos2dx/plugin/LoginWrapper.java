/*
 * Holds the result codes and messages shared by the login plugins and passes results from Java SDK
 * callbacks to native code. Each on*Result method copies its arguments into final locals. It then
 * posts a Runnable through PluginWrapper.runOnGLThread, and on that thread calls the matching
 * native method with the adapter's class name in slash form. The native side therefore hears of a
 * result asynchronously, after the Java caller has returned.
 */
package org.cocos2dx.plugin;

public class LoginWrapper {
    /**
     * Login codes run from 0 to 4; each *_STRING constant below matches one code by meaning, but
     * no code here maps one to the other.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = 1;
    public static final int LOGIN_CANCEL = 2;
    public static final int LOGIN_TIMEOUT = 3;
    public static final int LOGIN_NET_ERROR = 4;
    
    public static final String LOGIN_SUCCESS_STRING = "登录成功";
    public static final String LOGIN_FAIL_STRING = "登录失败";
    public static final String LOGIN_CANCEL_STRING = "取消登录";
    public static final String LOGIN_TIMEOUT_STRING = "登录超时";
    public static final String LOGIN_NET_ERROR_STRING = "网络错误";
    
    /**
     * Exit codes start at 1001, so they never collide with the login codes 0 to 4.
     */
    public static final int EXIT_CONTINUE = 1001;
    public static final int EXIT_SUCCESS = 1002;
    
    public static final String EXIT_CONTINUE_STRING = "继续游戏";
    public static final String EXIT_SUCCESS_STRING = "成功退出";
    
    public static void onLoginResult(InterfaceLogin obj, int ret, String msg) {
        // The final copies let the anonymous Runnable capture the arguments.
        final int curRet = ret;
        final String curMsg = msg;
        final InterfaceLogin curAdapter = obj;
        
        // Posting to the GL thread means the native callback runs there rather than on the thread
        // the SDK used, such as the UI thread.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // For example, org.cocos2dx.plugin.LoginQualelio becomes
                // org/cocos2dx/plugin/LoginQualelio, telling native code which plugin answered. A
                // null obj throws NullPointerException on the GL thread.
                String name = curAdapter.getClass().getName().replace('.', '/');
                nativeOnLoginResult(name, curRet, curMsg);
            }
        });
    }
    
    public static void onAntiAddictionResult(InterfaceLogin obj, int ret, String msg) {
        final int curRet = ret;
        final String curMsg = msg;
        final InterfaceLogin curAdapter = obj;
        
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The class name is built the same way as in onLoginResult, so native code can
                // tell which plugin sent the anti-addiction result.
                String name = curAdapter.getClass().getName().replace('.', '/');
                nativeOnAntiAddictionResult(name, curRet, curMsg);
            }
        });
    }
    
    public static void onFriendListResult(InterfaceLogin obj, int ret, String msg) {
        final int curRet = ret;
        final String curMsg = msg;
        final InterfaceLogin curAdapter = obj;
        
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String name = curAdapter.getClass().getName().replace('.', '/');
                nativeOnFriendListResult(name, curRet, curMsg);
            }
        });
    }
    
    public static void onExitResult(InterfaceLogin obj, int ret, String msg) {
        final int curRet = ret;
        final String curMsg = msg;
        final InterfaceLogin curAdapter = obj;
        
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String name = curAdapter.getClass().getName().replace('.', '/');
                nativeOnExitResult(name, curRet, curMsg);
            }
        });
    }
    
    
    /**
     * Implemented in the native library; calling any of these before that library is loaded throws
     * UnsatisfiedLinkError on the GL thread.
     */
    private static native void nativeOnLoginResult(String className, int ret, String msg);
    private static native void nativeOnAntiAddictionResult(String className, int ret, String msg);
    private static native void nativeOnExitResult(String className, int ret, String msg);
    private static native void nativeOnFriendListResult(String className, int ret, String msg);
}
