// Stands in for the browser's applet host, which JDK 17 no longer has: it shows FluidoApplet25 in
// a window and calls its life cycle, and does nothing more.
import fluido25.FluidoApplet25;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Navegador {
  public static void main(String[] args) {
    FluidoApplet25 applet = new FluidoApplet25();
    Frame ventana = new Frame("Fluido en un tubo en U que gira");
    ventana.add(applet);
    // init() has to come before start(), because start() reads canvas and canvas is only created
    // in init().
    applet.init();
    applet.start();
    ventana.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
        // stop() clears hilo so the animation loop ends. System.exit then ends the program, since
        // the frame itself is never disposed.
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    ventana.setSize(640, 800);
    ventana.setVisible(true);
  }
}
