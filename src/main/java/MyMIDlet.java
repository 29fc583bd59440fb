/*
 * MIDlet entry point that keeps static references to itself and to one game canvas, shows the
 * canvas on start and logs the device's MIDP system properties.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
    public static MIDlet midlet = null;
    //组件引用   
    public static GameCanvas gameCanvas = null; //主画布

    //构造方法
    public MyMIDlet() {
        midlet = this;
    }

    //程序销毁时调用此方法  
    protected void destroyApp(boolean unconditional) {
    }

    //暂停应用程序  
    protected void pauseApp() {
    }

    //启动应用程序
    protected void startApp() {
        // startApp also runs on resume from pause, so the canvas is made once and then reused.
        if (gameCanvas == null) // 初始化游戏画布
        {
            gameCanvas = new GameCanvas();
        }
        Display.getDisplay(midlet).setCurrent(gameCanvas);
        System.out.println("===========================");
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        System.out.println("===========================");

    }

    public final void exit() {
        // Ends the application without calling destroyApp.
        notifyDestroyed();
    }
}
