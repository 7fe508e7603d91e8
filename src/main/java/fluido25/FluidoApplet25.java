/*
 * Puts a MiCanvas in the centre with a two-row control panel below it, and turns button, checkbox
 * and scrollbar events into calls on the canvas. "Nuevo" stops the animation and calls inicio().
 * "Empieza" hands the chosen view to setNuevo() and starts a thread that queues one mover() step
 * every 50 ms. Every canvas call therefore runs on the event thread. The animation thread itself
 * only reads hilo.
 */
package fluido25;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class FluidoApplet25 extends Applet implements ActionListener, ItemListener, AdjustmentListener, Runnable {

  MiCanvas canvas;

  Button btnNuevo = new Button("Nuevo"),
          btnEmpieza = new Button("Empieza");

  CheckboxGroup vistas = new CheckboxGroup();                    // dispositivo, gráfica o energía
  Checkbox chkDispositivo = new Checkbox("Dispositivo", vistas, true),
          chkGrafica = new Checkbox("Altura/velocidad", vistas, false),
          chkEnergia = new Checkbox("Energía potencial", vistas, false);

  /**
   * Starts at 12 with a visible amount of 1, so getValue() ranges from 1 to 40.
   */
  Scrollbar sbEscala = new Scrollbar(Scrollbar.HORIZONTAL, 12, 1, 1, 41);   // escala gráfica energía

  /**
   * Volatile so that the null written by stop() on the event thread is seen by the animation loop.
   */
  volatile Thread hilo;                                          // animación

  public void init() {
    setLayout(new BorderLayout());
    canvas = new MiCanvas(this);
    add("Center", canvas);

    Panel controles = new Panel(new GridLayout(2, 0));
    controles.add(btnNuevo);
    controles.add(btnEmpieza);
    controles.add(new Label("Escala energía:", Label.RIGHT));
    controles.add(sbEscala);
    controles.add(chkDispositivo);
    controles.add(chkGrafica);
    controles.add(chkEnergia);
    add("South", controles);

    btnNuevo.addActionListener(this);
    btnEmpieza.addActionListener(this);
    chkDispositivo.addItemListener(this);
    chkGrafica.addItemListener(this);
    chkEnergia.addItemListener(this);
    sbEscala.addAdjustmentListener(this);
  }

  /**
   * Resumes the animation only while an experiment runs, that is once "Empieza" has left the
   * canvas out of input mode.
   */
  public void start() {
    if (!canvas.bNuevo && hilo == null) {
      hilo = new Thread(this);
      hilo.start();
    }
  }

  /**
   * The thread is not interrupted: the loop notices the change at its next check, at most one 50
   * ms sleep later.
   */
  public void stop() {
    hilo = null;
  }

  /**
   * Every 50 ms a step of mover() goes to the event thread, which also handles the buttons, so a
   * step queued before "Nuevo" finds hilo changed and does nothing.
   */
  public void run() {
    Thread actual = Thread.currentThread();
    while (hilo == actual) {
      EventQueue.invokeLater(() -> {
        if (hilo == actual) {
          canvas.mover();
        }
      });
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == btnNuevo) {                            // nuevo experimento
      stop();
      // Changing the group in code sends no ItemEvent, so itemStateChanged does not run here.
      vistas.setSelectedCheckbox(chkDispositivo);
      canvas.inicio();
    } else {                                                     // empieza el giro
      // The view flags are read at the moment of the press. start() follows because it only
      // launches a thread once bNuevo is false. A second press while a thread runs starts no other
      // thread.
      canvas.setNuevo(chkGrafica.getState(), chkEnergia.getState());
      start();
    }
  }

  @Override
  public void itemStateChanged(ItemEvent ev) {
    // Only the group's current state is tested, in the order gráfica, energía, then dispositivo;
    // the event's own item is never read.
    if (chkGrafica.getState()) {
      canvas.setGrafica(true);
    } else if (chkEnergia.getState()) {
      canvas.setEnergia(true);
    } else {
      canvas.setDispositivo();
    }
  }

  @Override
  public void adjustmentValueChanged(AdjustmentEvent ev) {
    canvas.setEscala(sbEscala.getValue());
  }
}
