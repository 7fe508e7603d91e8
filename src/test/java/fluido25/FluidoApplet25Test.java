/*
 * Puts the applet in a real Frame, drives it with AWT events sent on the event thread as a user
 * would, then reads the canvas fields directly. Each test gets a fresh frame and applet, opened in
 * abre() and disposed in cierra() after stop() ends any animation thread. pinta() renders the
 * canvas into an image so views can be compared. mueveHasta() calls mover() by hand until a
 * condition holds. The timing tests rely on the 50 ms step of the animation thread.
 */
package fluido25;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the applet as its host and a user do, in a window; needs a display (Xvfb). */
class FluidoApplet25Test {

  Frame ventana = new Frame();
  FluidoApplet25 applet = new FluidoApplet25();
  MiCanvas canvas;

  @BeforeEach
  void abre() throws Exception {
    ventana.add(applet);
    applet.init();
    applet.start();
    ventana.setSize(640, 800);
    ventana.setVisible(true);
    canvas = applet.canvas;
    // Polls up to 100 times, 50 ms apart (at most 5 s), until zona has points, because the first
    // test asserts it and arrastra() aims at rectBola.
    for (int i = 0; i < 100 && canvas.zona.npoints == 0; i++) {
      Thread.sleep(50);
    }
  }

  @AfterEach
  void cierra() {
    applet.stop();
    ventana.dispose();
  }

  void envia(Component c, AWTEvent ev) throws Exception {
    // invokeAndWait dispatches on the event thread like real input and returns only after the
    // handler finishes, so the next assertion sees its effect.
    EventQueue.invokeAndWait(() -> c.dispatchEvent(ev));
  }

  void pulsa(Button b) throws Exception {
    envia(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  void elige(Checkbox c) throws Exception {
    // setState comes first because the listener reads each box's getState() rather than the event.
    // setState itself sends no event.
    c.setState(true);
    envia(c, new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
  }

  void arrastra(int dx, int dy) throws Exception {
    // Aims at the centre of rectBola so the press lands on the ball.
    int x = canvas.rectBola.x + canvas.rectBola.width / 2, y = canvas.rectBola.y + canvas.rectBola.height / 2;
    envia(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    envia(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
    envia(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
  }

  /** Pinta el canvas como al mostrarse o descubrirse la ventana. */
  int[] pinta() throws Exception {
    int ancho = canvas.getWidth(), alto = canvas.getHeight();
    BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
    // paint draws into the image's Graphics on the event thread. getRGB returns the pixels row by
    // row, ancho per row, so whole frames can be compared.
    EventQueue.invokeAndWait(() -> canvas.paint(imagen.getGraphics()));
    return imagen.getRGB(0, 0, ancho, alto, null, 0, ancho);
  }

  void mueveHasta(BooleanSupplier condicion) {
    // The 5000-step cap makes an unreachable condition fail the assertTrue instead of looping
    // forever.
    for (int i = 0; i < 5000 && !condicion.getAsBoolean(); i++) {
      canvas.mover();
    }
    assertTrue(condicion.getAsBoolean());
  }

  @Test
  void laBolaFijaEjeYAlturaDentroDeSusLimites() throws Exception {
    assertTrue(canvas.bNuevo);
    assertTrue(canvas.zona.npoints > 0, "zona de entrada dibujada al empezar");

    // Drags far past both edges to show the clamping. Up and right give the upper limits, rEje
    // about 0.9 and h0 about 1.5; down and left give exactly 0.1 and 0.
    arrastra(1000, -1000);
    assertEquals(0.9, canvas.rEje, 0.02);
    assertEquals(1.5, canvas.h0, 0.02);

    arrastra(-1000, 1000);
    assertEquals(0.1, canvas.rEje, 1e-9);
    assertEquals(0.0, canvas.h0, 1e-9);
  }

  @Test
  void empiezaCalculaLasVelocidadesYAnima() throws Exception {
    pulsa(applet.btnEmpieza);
    assertFalse(canvas.bNuevo);
    assertEquals(6.26, canvas.wMax, 0.01);
    assertEquals(5.27, canvas.wMin, 0.01);
    assertEquals(1.10, canvas.zMin, 0.01);
    // 500 ms is about ten 50 ms steps, enough for w to have grown.
    Thread.sleep(500);
    assertTrue(canvas.w > 0);

    applet.stop();
    // The 200 ms lets the loop see hilo null and any queued step skip. w must then stay put for
    // 300 ms, and start() resumes from it because bNuevo is still false.
    Thread.sleep(200);
    double w = canvas.w;
    Thread.sleep(300);
    assertEquals(w, canvas.w);
    applet.start();
    Thread.sleep(300);
    assertTrue(canvas.w > w);

    // rEje·(1 + h0) = 0.9 < 1: no separate lower branch
    canvas.rEje = 0.6;
    canvas.h0 = 0.5;
    // A second Empieza, without Nuevo, recomputes wMax, wMin and zMin from the new values.
    pulsa(applet.btnEmpieza);
    assertEquals(canvas.wMax, canvas.wMin);
    assertEquals(0.5, canvas.zMin);
  }

  @Test
  void nuevoParaLaAnimacionYVuelveALaEntrada() throws Exception {
    // Energía is chosen before Empieza so that bEnergia is set and Nuevo has something to clear.
    elige(applet.chkEnergia);
    pulsa(applet.btnEmpieza);
    Thread.sleep(300);
    pulsa(applet.btnNuevo);
    assertTrue(canvas.bNuevo);
    assertFalse(canvas.bEnergia);
    assertSame(applet.chkDispositivo, applet.vistas.getSelectedCheckbox());
    assertNull(applet.hilo);
    // The wait lets any step queued before Nuevo run and skip, so w stays at 0.0.
    Thread.sleep(200);
    assertEquals(0.0, canvas.w);
  }

  @Test
  void cadaVistaLlegaAlCanvas() throws Exception {
    int[] entrada = pinta();
    elige(applet.chkGrafica);
    assertTrue(canvas.bGrafica);
    assertFalse(Arrays.equals(entrada, pinta()), "al descubrirse, parado, se pinta la gráfica");
    pulsa(applet.btnEmpieza);
    assertTrue(canvas.bGrafica, "Empieza toma la vista elegida");
    elige(applet.chkEnergia);
    assertTrue(canvas.bEnergia);
    assertFalse(canvas.bGrafica);
    elige(applet.chkDispositivo);
    assertFalse(canvas.bEnergia || canvas.bGrafica);
  }

  @Test
  void laBarraCambiaLaEscalaDeEnergia() throws Exception {
    // setValue sends no event, so the AdjustmentEvent is built by hand. escY must then equal
    // escalaY times 20.
    applet.sbEscala.setValue(20);
    envia(applet.sbEscala, new AdjustmentEvent(applet.sbEscala, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 20));
    assertEquals(canvas.escalaY * 20, canvas.escY);
  }

  @Test
  void moverSigueLasRamasConHisteresis() throws Exception {
    // setNuevo is called directly rather than pressing Empieza, so no animation thread starts and
    // only these mover() calls change w. Running them on the event thread matches how the applet
    // calls mover().
    EventQueue.invokeAndWait(() -> {
      canvas.setNuevo(false, false);
      mueveHasta(() -> canvas.w > 3);
      // z rises along g until w passes wMax, then jumps to f1. It stays on f1 while w falls below
      // wMax and returns to g only under wMin, and that lag is the hysteresis.
      assertEquals(canvas.g(canvas.w * canvas.w), canvas.z, 1e-9);        // sube por g
      mueveHasta(() -> canvas.w > canvas.wMax);
      assertEquals(canvas.f1(canvas.w * canvas.w), canvas.z, 1e-9);       // salta a f1
      assertTrue(canvas.z > canvas.zMin);
      mueveHasta(() -> canvas.aAngular < 0);
      // The cap is 9, where the sign of aAngular first turns negative. Later, aAngular turns
      // positive again exactly at w 0.
      assertEquals(9.0, canvas.w);                                         // tope y frenado
      mueveHasta(() -> canvas.w < 5.5);
      assertEquals(canvas.f1(canvas.w * canvas.w), canvas.z, 1e-9);       // sigue en f1 bajo wMax
      mueveHasta(() -> canvas.w < canvas.wMin);
      assertEquals(canvas.g(canvas.w * canvas.w), canvas.z, 1e-9);        // vuelve a g
      mueveHasta(() -> canvas.aAngular > 0);
      assertEquals(0.0, canvas.w);                                         // arranca de nuevo
    });
  }
}
