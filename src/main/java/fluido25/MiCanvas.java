/*
 * Draws and animates a U-shaped tube of liquid turning about a vertical axis, in one
 * double-buffered canvas that shows either the tube (with an input panel while bNuevo is set), a
 * plot of level against squared angular velocity, or a potential-energy plot. paint recomputes
 * origins and scales from the window and font, then update picks a view from bEnergia, bGrafica
 * and bNuevo and draws it into an off-screen image. setNuevo must run before a run so that wMax,
 * wMin, zMin and the curve pol exist; each mover call then advances t by dt, updates w, angulo and
 * z, and repaints. The mouse handlers change rEje and h0 only while the ball is being dragged
 * inside rectCM.
 */
package fluido25;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MiCanvas extends Canvas implements MouseListener, MouseMotionListener {

  FluidoApplet25 parent;

  int wAncho, wAlto;                                             // ventana
  /**
   * cAlto is the font's line height and cAncho the width of "0"; both serve as margins, tick
   * lengths and dash spacing throughout.
   */
  int cAlto, cAncho;                                                   // caracteres

//	observador
  int orgX, orgY;                                                  //dispositivo
  /**
   * orgXX/orgYY is the shared origin of the input panel and the height/velocity plot, while
   * orgXEnergia/orgYEnergia puts the energy plot's axis at mid-height.
   */
  int orgXX, orgYY, orgXEnergia, orgYEnergia;                      //  grafica velocidad/altura y  Energia

//	escalas
  double escala, escalaX, escalaY;                             // dispositivo
  /**
   * esc scales the input panel, escX and escY the energy plot; setEscala can replace escY until
   * the next paint.
   */
  double esc, escX, escY;                               // Grafica v/h, Energia

  /**
   * t0 marks the last reversal in mover, and both angulo and w are measured from it.
   */
  double w = 0, t = 0,                                // velocidad angular
          dt = 0.1,                                         // intervalo de tiempo
          t0,
          angulo;                        // angulo del tubo

  final double d = 2.0;                                       // longitud total del tubo en U
  final double hTubo = 3.0;                                   // altura extremo final tubo en U

  double h0 = 0.6;                                          // altura inicial del líquido
  /**
   * z raises the level in one arm and lowers it in the other by the same amount; the displayed
   * height is h0 + z.
   */
  double z;                                              // Altura de la pareja de puntos (w,z)

  /**
   * wMax is set in the constructor and in setNuevo; wMin and zMin only in setNuevo.
   */
  double rEje = 0.85,                                  //  distancia del eje al extremo del tubo
          wMax,
          wMin,
          zMin;
  /**
   * mover flips the sign of aAngular at w = 9 and at w = 0, so its sign tells whether the tube is
   * speeding up or slowing down.
   */
  double aAngular = 0.05,                             // aceleración angular
          w0 = 0.0;                    // velocidad angular inicial
  final double FACTOR = 0.5;

  Polygon tubo = new Polygon(),                // polígonos del tubo y del líquido
          tubo1 = new Polygon(),
          pol = new Polygon(),       //  polígono de la gráfica altura/velocidad
          zona = new Polygon();

  boolean bGrafica = false,  // flag gráfica altura velocidad
          bNuevo = true,    // flag inicio
          bEnergia = false;  // flag gráfica Energia potencial

  /**
   * A cAncho-sized square centred on the ball; inicioBola places it and the mouse handlers move
   * it.
   */
  Rectangle rectBola = new Rectangle();  //  región bola

  /**
   * Last mouse position; mouseDragged moves the ball by the difference from it.
   */
  int xBola, yBola;                                 // Posición ratón en píxels

  /**
   * Region where dragging is allowed; its bounds are set in origenEscalas.
   */
  Rectangle rectCM = new Rectangle();     // Región Eje

  /**
   * True from a press inside rectBola until the release.
   */
  boolean bArrastrar = false;

  /**
   * Off-screen image and its graphics, recreated by update whenever the canvas size differs from
   * dim.
   */
  Image imag;                                           // imagen en memoria
  Graphics gBuffer;                                      // GC d imagen en ventana
  Dimension dim;                                         // dim. objeto imagen

  public MiCanvas(FluidoApplet25 p) {
    super();
    // With d = 2, rEje = 0.85 and h0 = 0.6 this is sqrt(39.2·0.6/0.6) ≈ 6.26 rad/s, the speed at
    // which g(w²) reaches h0.
    wMax = Math.sqrt(9.8 * 4 * h0 / (d * (d - 2 * rEje)));                     // suponiendo líquido incompresible

    parent = p;
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  void origenEscalas(Graphics g) {

    wAncho = getSize().width;
    wAlto = getSize().height;
    cAlto = g.getFontMetrics().getHeight();
    cAncho = g.getFontMetrics().stringWidth("0");

//	escalas y orígenes de coordenadas para el dispositivo
    escala = (wAncho - 2 * cAncho) / 4.0;
    // wAncho / 3 is integer division, so the input panel's unit comes from a truncated third of
    // the width.
    esc = (wAncho / 3 - 4 * cAncho) / 2.0;

    orgX = wAncho / 2;
    orgY = 4 * wAlto / 5; // dispositivo

    // escalaY fits 2.5 height units above orgYY, matching the 0–250 cm labels in
    // grafica(Graphics).
    escalaY = (wAlto - cAncho - cAlto) / 2.5;
    // escalaX spreads w² from 0 to 100 across the width.
    escalaX = (wAncho - 4 * cAncho) / 100.0;

    orgXX = 4 * cAncho;
    orgYY = wAlto - cAlto - cAncho;     // 	gráfica v/h

    // rectCM runs from 0.1·esc to 0.9·esc right of orgXX and from the axis up to 1.5·esc, the same
    // box the mouse handlers clamp the ball to.
    int y1 = orgYY - (int) (1.5 * esc);
    rectCM.setBounds(orgXX + (int) (0.1 * esc), y1, (int) (0.8 * esc) + 1, orgYY - y1);

    // The ball can only be placed once orgXX, orgYY, esc and cAncho are known.
    inicioBola();

    // wAlto / 2 is integer division before the division by 0.1; this also overwrites any factor
    // applied by setEscala.
    escY = wAlto / 2 / 0.1;
    escX = (wAncho - 4 * cAncho) / 2.5;

    orgXEnergia = 4 * cAncho;
    orgYEnergia = wAlto / 2; // 	gráfica Energia potencial
  }

  /**
   * The ball sits at (2·rEje/d, 2·h0/d) in panel units. This runs from origenEscalas, so every paint
   * re-derives the ball's position from rEje and h0.
   */
  void inicioBola() {
    int y1 = orgYY - (int) (2 * h0 * esc / d);
    int x1 = orgXX + (int) (2 * rEje * esc / d);
    rectBola.setBounds(x1 - cAncho / 2, y1 - cAncho / 2, cAncho, cAncho);
  }

  /**
   * Returns to the input state, with the tube at rest and the input panel shown, and rebuilds zona
   * from the last scales; unlike setNuevo it leaves wMax, wMin, zMin and pol unchanged.
   */
  void inicio() {     //  nuevo experimento
    valoresIniciales();
    bNuevo = true;
    bGrafica = false;
    bEnergia = false;
    grafica1();
    repaint();
  }

  /**
   * Starts a run with the chosen view: recomputes wMax and the lower speed wMin from rEje and h0,
   * resets the motion, hides the input panel, and rebuilds pol with the scales from the last
   * paint.
   */
  void setNuevo(boolean bGrafica, boolean bEnergia) {
    this.bGrafica = bGrafica;
    this.bEnergia = bEnergia;

    wMax = Math.sqrt(9.8 * 4 * h0 / (d * (d - 2 * rEje)));                  // suponiendo líquido incompresible

    wMin = wMax;                                                                //  velocidad angular mínima
    zMin = h0;

    // Only when 2·rEje + 2·h0 exceeds d does a lower end below wMax exist. With rEje = 0.85 and
    // h0 = 0.6, zMin = -0.6 + sqrt(3.2·0.9) ≈ 1.10 and wMin = sqrt(9.8/0.353) ≈ 5.27. So slowing
    // down keeps the raised level from 6.26 down to 5.27 rad/s.
    if (2 * rEje + 2 * h0 > d) {
      zMin = -h0 + Math.sqrt((d + 2 * h0) * (-d + 2 * rEje + 2 * h0));
      wMin = Math.sqrt(9.8 / (h0 + rEje - zMin));
      // zMin < h0 happens exactly when x(1 + y) < 1 for the ball coordinates x = 2rEje/d and y =
      // 2h0/d, that is when the ball lies outside the yellow zona; there the lower branch is
      // dropped.
      if (zMin < h0) {
        wMin = wMax;
        zMin = h0;
      }
    }

    valoresIniciales();
    // aAngular is set positive again because a previous run may have left it negative.
    aAngular = .05;                         //  aceleración angular por defecto

    w0 = 0;

    bNuevo = false;

    // pol depends on the wMax, wMin and zMin just computed, so it has to be built after them.
    grafica();

    repaint();
  }

  void valoresIniciales() {
    angulo = 0;
    w = t = z = t0 = 0;
  }

  /**
   * Builds the red curve of z against w² in pixels: a straight segment from the origin along g up
   * to wMax², the f2 branch stepping back down to wMin², the point (wMin², zMin), then the f1
   * branch up to w² = 100. The local w holds w², and with wMin = wMax the f2 loop runs zero times.
   */
  void grafica() {            // rellenar polígono con esquema de gráfica altura/velocidad
    double w;
    int x1, y1;

    pol.npoints = 0;
    pol.addPoint(orgXX, orgYY);

    x1 = orgXX + (int) ((wMax * wMax) * escalaX);
    y1 = orgYY - (int) (g(wMax * wMax) * escalaY);
    pol.addPoint(x1, y1);

    // Steps of 0.1 in w²; with the defaults, wMax² = 39.2 and wMin² ≈ 27.8, this adds about 115
    // points.
    for (w = wMax * wMax; w > wMin * wMin; w -= 0.1) {   // rama decreciente
      x1 = orgXX + (int) (w * escalaX);
      y1 = orgYY - (int) (f2(w) * escalaY);
      pol.addPoint(x1, y1);
    }

    System.out.println(f2(wMin * wMin));
    x1 = orgXX + (int) (wMin * wMin * escalaX);
    y1 = orgYY - (int) (zMin * escalaY);
    pol.addPoint(x1, y1);

    for (w = wMin * wMin + 0.25; w < 100.0; w += 0.25) {    // rama creciente
      x1 = orgXX + (int) (w * escalaX);
      y1 = orgYY - (int) (f1(w) * escalaY);
      pol.addPoint(x1, y1);
    }
  }

  /**
   * Builds zona in panel units from (1, 0) along the curve y = 1/x − 1 as x falls from 1 toward 0
   * in steps of 0.025 (e.g. (0.5, 1.0)), then back to x = 1 at the last height. The result is the
   * area right of the curve and left of x = 1, where setNuevo keeps a wMin below wMax.
   */
  void grafica1() {            // rellenar polígono curva equilátera
    double x;
    int x1, y1;

    zona.npoints = 0;                            // polígono de sustentación
    x1 = orgXX + (int) (1.0 * esc);
    y1 = orgYY;
    zona.addPoint(x1, y1);

    for (x = 1.0; x > 0.0; x -= 0.025) {
      x1 = orgXX + (int) (x * esc);
      y1 = orgYY - (int) ((1 / x - 1) * esc);
      zona.addPoint(x1, y1);
    }

    x1 = orgXX + (int) (1.0 * esc);
    zona.addPoint(x1, y1);
  }

  /**
   * Linear in w² (callers pass w·w) and scaled so that g(wMax²) = h0; with the defaults,
   * 0.6·39.2/39.2 = 0.6.
   */
  double g(double w) {                    // función inicial de la gráfica (w,z)
    return d * (d - 2 * rEje) * w / 39.2;
  }

  /**
   * Takes w² like g and returns the larger root of z² − 2Bz + C = 0, while f2 returns the smaller
   * one. With the defaults at w² = 39.2, B = 1.2 and C = 1.08, so f1 = 1.8 and f2 = 0.6 = g, which
   * is where the branches of pol meet.
   */
  double f1(double w) {                                                   // función (w,z) rama creciente

    double B = h0 + rEje - 9.8 / w;
    double C = (-4.0 + 4 * rEje + 2 * rEje * h0) + h0 * h0 + 19.6 * h0 / w;

    // When there is no real root, 1000 is returned, which maps far outside every plot.
    if (B * B >= C) {
      return (B + Math.sqrt(B * B - C));
    } else {
      return 1000; // "infinito" por condiciones iniciales
    }
  }

  double f2(double w) {                                                   // función (w,z) rama decreciente
    double B = h0 + rEje - 9.8 / w;
    double C = (-4.0 + 4 * rEje + 2 * rEje * h0) + h0 * h0 + 19.6 * h0 / w;

    if (B * B >= C) {
      return (B - Math.sqrt(B * B - C));
    } else {
      return 1000; //  "infinito" por condiciones iniciales
    }
  }

  /**
   * The two plot flags exclude each other; update checks bEnergia first anyway.
   */
  void setGrafica(boolean bGrafica) {                      // gráfica altura/velocidad
    this.bGrafica = bGrafica;
    bEnergia = false;
    repaint();
  }

  void setEnergia(boolean bEnergia) {                      // gráfica energía potencial
    this.bEnergia = bEnergia;
    bGrafica = false;
    repaint();
  }

  /**
   * The argument is a factor on escalaY. repaint goes to the overridden update, which does not
   * rerun origenEscalas, so escY keeps this value until AWT next calls paint.
   */
  void setEscala(double escala) {
    escY = escalaY * escala;
    repaint();
  }

  /**
   * Clears both plot flags so that update falls through to the tube view.
   */
  void setDispositivo() {
    bEnergia = false;
    bGrafica = false;
    repaint();
  }

  /**
   * Draws the tube in an oblique view. Every sine term is scaled by FACTOR for depth, and cAncho/2
   * is the tube's half thickness, offset perpendicular to the tube.
   */
  void dispositivo(Graphics g) {

    double seno = Math.sin(angulo), coseno = Math.cos(angulo);                // angulo actual del tubo en U

    int x1, y1, x2, y2;                                              //  coordenadas auxiliares
    double r;

    // Soporte eje
    g.setColor(Color.black);
    g.fillOval(orgX - 2, orgY - 2, 4, 4);
    g.drawLine(orgX, 0, orgX, wAlto);

    r = 1.0;                                 // Tubo en U
    tubo.npoints = 0;
    // Four corners of the horizontal tube from r = −1 to r = 1, each offset by half the tube
    // thickness across the tube.
    x1 = orgX + (int) (-r * coseno * escala - cAncho * seno / 2);
    y1 = orgY - (int) (-FACTOR * r * seno * escala + cAncho * coseno / 2);
    tubo.addPoint(x1, y1);
    x1 = orgX + (int) (-r * coseno * escala + cAncho * seno / 2);
    y1 = orgY - (int) (-FACTOR * r * seno * escala - cAncho * coseno / 2);
    tubo.addPoint(x1, y1);
    x1 = orgX + (int) (r * coseno * escala + cAncho * seno / 2);
    y1 = orgY - (int) (FACTOR * r * seno * escala - cAncho * coseno / 2);
    tubo.addPoint(x1, y1);
    x1 = orgX + (int) (r * coseno * escala - cAncho * seno / 2);
    y1 = orgY - (int) (FACTOR * r * seno * escala + cAncho * coseno / 2);
    tubo.addPoint(x1, y1);

    // escalas tubo en U
    x1 = orgX + (int) (r * coseno * escala) - cAncho / 2;
    y1 = orgY - (int) (FACTOR * r * seno * escala);
    y2 = orgY - (int) ((FACTOR * r * seno + hTubo) * escala);
    g.drawLine(x1, y1, x1, y2);
    x1 = orgX + (int) (r * coseno * escala) + cAncho / 2;
    g.drawLine(x1, y1, x1, y2);
    // Along the right arm there is a tick every 5 cm and a label every 25 cm, up to 200 cm.
    for (int i = 0; i <= 200; i = i + 25) {
      y2 = orgY - (int) ((r * FACTOR * seno + i / 100.0) * escala);
      g.drawLine(x1, y2, x1 + cAncho, y2);
      g.drawString(String.valueOf(i), x1 + cAncho, y2 + cAlto / 4);
      for (int j = 1; j < 5; j++) {
        y2 = orgY - (int) ((r * FACTOR * seno + (i + j * 5) / 100.0) * escala);
        g.drawLine(x1, y2, x1 + cAncho / 2, y2);
      }
    }

    // líquido en vertical
    g.setColor(Color.cyan);
    // x1 is still the right wall from the scale loop and y1 the foot of the arm, so the fill sits
    // between the walls from the foot up to h0 + z.
    y2 = orgY - (int) ((FACTOR * r * seno + h0 + z) * escala);
    g.fillRect(x1 - cAncho + 2, y2, cAncho - 2, y1 - y2);

    // tramo vertical del otro extremo
    g.setColor(Color.black);

    x1 = orgX + (int) (-r * coseno * escala) - cAncho / 2;
    y1 = orgY - (int) (-FACTOR * r * seno * escala);
    y2 = orgY - (int) ((-FACTOR * r * seno + hTubo) * escala);
    g.drawLine(x1, y1, x1, y2);
    x1 = orgX + (int) (-r * coseno * escala) + cAncho / 2;
    g.drawLine(x1, y1, x1, y2);

    // líquido en vertical del otro extremo
    g.setColor(Color.cyan);
    // The left arm holds h0 − z, so it is filled only while z < h0 and is empty from then on.
    if (z < h0) {
      y2 = orgY - (int) ((-FACTOR * r * seno + h0 - z) * escala);
      g.fillRect(x1 - cAncho + 2, y2, cAncho - 2, y1 - y2);
    }

    // líquido en horizontal
    if (z < h0) {
      g.fillPolygon(tubo);
    } else {
      // Once the left arm is empty, the liquid in the horizontal part only reaches back to r1 = z
      // − h0 − rEje; with the defaults at z = 1.8 that is 0.35, so it fills from 0.35 to the right
      // end.
      tubo1.npoints = 0;
      double r1 = z - h0 - rEje;
      x1 = orgX + (int) (r1 * coseno * escala - cAncho * seno / 2);
      y1 = orgY - (int) (FACTOR * r1 * seno * escala + cAncho * coseno / 2);
      tubo1.addPoint(x1, y1);
      x1 = orgX + (int) (r * coseno * escala - cAncho * seno / 2);
      y1 = orgY - (int) (FACTOR * r * seno * escala + cAncho * coseno / 2);
      tubo1.addPoint(x1, y1);
      x1 = orgX + (int) (r * coseno * escala + cAncho * seno / 2);
      y1 = orgY - (int) (FACTOR * r * seno * escala - cAncho * coseno / 2);
      tubo1.addPoint(x1, y1);
      x1 = orgX + (int) (r1 * coseno * escala + cAncho * seno / 2);
      y1 = orgY - (int) (FACTOR * r1 * seno * escala - cAncho * coseno / 2);
      tubo1.addPoint(x1, y1);
      g.fillPolygon(tubo1);
    }

    g.setColor(Color.black);

    // The outline is drawn after the fills so that it stays visible.
    g.drawPolygon(tubo);

    // Ticks every 5 cm along the tube, long every 25 cm; this side reaches d - rEje and the
    // other side reaches rEje.
    for (int i = 0; i <= (int) ((d - rEje) * 100); i = i + 5) { // marcas hacia un lado del eje
      r = i / 100.0;
      x1 = orgX + (int) (r * coseno * escala + cAncho * seno / 2);
      y1 = orgY - (int) (FACTOR * r * seno * escala - cAncho * coseno / 2);
      x2 = orgX + (int) (r * coseno * escala + cAncho * seno);
      y2 = orgY - (int) (FACTOR * r * seno * escala - cAncho * coseno);

      if (i % 25 == 0) {
        x2 = orgX + (int) (r * coseno * escala + 3 * cAncho * seno / 2);
        y2 = orgY - (int) (FACTOR * r * seno * escala - 3 * cAncho * coseno / 2);
      }
      g.drawLine(x1, y1, x2, y2);
    }

    for (int i = 0; i <= (int) (rEje * 100); i = i + 5) {
      r = i / 100.0;
      x1 = orgX + (int) (-r * coseno * escala + cAncho * seno / 2);
      y1 = orgY - (int) (-FACTOR * r * seno * escala - cAncho * coseno / 2);   // marcas hacia el otro lado del eje
      x2 = orgX + (int) (-r * coseno * escala + cAncho * seno);
      y2 = orgY - (int) (-FACTOR * r * seno * escala - cAncho * coseno);

      if (i % 25 == 0) {
        x2 = orgX + (int) (-r * coseno * escala + 3 * cAncho * seno / 2);
        y2 = orgY - (int) (-FACTOR * r * seno * escala - 3 * cAncho * coseno / 2);
      }
      g.drawLine(x1, y1, x2, y2);
    }

    // altura y velocidad angular
    if (!bNuevo) {
      g.setColor(Color.black);
      Font oldFont = g.getFont();
      Font fuente = new Font("Times", Font.BOLD, 14);
      g.setFont(fuente);

      String texto = "v. angular(rad/s): " + Math.round(w * 10) / 10.0;
      g.drawString(texto, cAncho, g.getFontMetrics().getHeight());

      texto = "h(cm): " + Math.round((z + h0) * 1000) / 10.0;
      g.drawString(texto, cAncho, 2 * g.getFontMetrics().getHeight());

      g.setFont(oldFont);
    }
  }

  /**
   * Advances one step: it sets angulo and w from w0, aAngular and the time since t0, picks z from
   * the branch for that speed and direction, reverses at 9 rad/s and at 0, then adds dt to t and
   * repaints.
   */
  void mover() {

    //  movimiento del tubo en U
    angulo = w0 * (t - t0) + aAngular * (t - t0) * (t - t0) / 2;   // angulo tubo en U

    w = w0 + aAngular * (t - t0);
    // While the tube speeds up below wMax, the level follows g.
    if (w < wMax && aAngular > 0) {
      z = g(w * w);
    }

    // At 9 rad/s the acceleration turns negative and timing restarts from t0 = t, so w then falls
    // from 9.
    if (w > 9) {
      w0 = 9;
      t0 = t;
      aAngular = -aAngular;
      w = 9;
    }

    // Above wMax, in either direction, the level is on the upper root f1; with the defaults it
    // jumps from 0.6 to 1.8 as wMax is passed.
    if (w > wMax) {
      z = f1(w * w);
    }

    // While slowing down, the level stays on f1 down to wMin and only returns to g below it, so
    // the way up and the way down differ when wMin < wMax.
    if (w <= wMax && w > wMin && aAngular < 0) {
      z = f1(w * w);
    }
    if (w < wMin && aAngular < 0) {
      z = g(w * w);
    }

    // A drop below zero is clamped, and the acceleration turns positive again for a new cycle.
    if (w < 0) {
      w = 0;
      w0 = 0;
      t0 = t;
      aAngular = -aAngular;
    }

    t += dt;
    repaint();
  }

  /**
   * Draws the height/velocity plot: w² from 0 to 100 across, z from 0 to 250 cm up, the red curve
   * pol, and the current (w², z) as a blue dot with dashed guides to both axes and their values.
   */
  void grafica(Graphics g) {

    String texto;
    int i, j, y1, y2, x1, x2;

    g.setColor(Color.black);                                         //  ejes y escalas
    g.drawLine(0, orgYY, wAncho, orgYY);                                       // eje horizontal

    for (i = 0; i <= 100; i = i + 10) {
      x1 = orgXX + (int) (i * escalaX);
      g.drawLine(x1, orgYY, x1, orgYY + cAncho);
      texto = String.valueOf(i);
      g.drawString(texto, x1 - g.getFontMetrics().stringWidth(texto) / 2, orgYY + cAlto + cAncho - 2);
      for (j = 1; j < 10; j++) {
        x1 = orgXX + (int) ((i + j) * escalaX);
        g.drawLine(x1, orgYY, x1, orgYY + cAncho / 2);
        if (j == 5) {
          g.drawLine(x1, orgYY - cAncho / 2, x1, orgYY + cAncho / 2);
        }
      }
    }
    g.drawLine(orgXX, 0, orgXX, wAlto);                                        //  eje vertical

    for (i = 0; i <= 250; i = i + 25) {
      y1 = orgYY - (int) (i * escalaY / 100);
      g.drawLine(orgXX, y1, orgXX - cAncho, y1);
      texto = String.valueOf(i);
      g.drawString(texto, orgXX - cAncho - g.getFontMetrics().stringWidth(texto), y1 + cAlto / 4);
      for (j = 1; j < 5; j++) {
        y1 = orgYY - (int) ((i + j * 5) * escalaY / 100);
        g.drawLine(orgXX, y1, orgXX - cAncho / 2, y1);
      }
    }

    g.setColor(Color.red);                      //  GRAFICA altura/velocidad
    g.drawPolyline(pol.xpoints, pol.ypoints, pol.npoints);

    x1 = orgXX + (int) ((w * w) * escalaX);
    y1 = orgYY - (int) (z * escalaY);
    g.setColor(Color.blue);
    g.fillOval(x1 - 2, y1 - 2, 4, 4);
    y2 = y1;
    // The do-while draws at least one dash even when the point is on or below the axis.
    do {
      g.drawLine(x1, y2, x1, y2 + cAncho / 2);
      y2 += cAncho;
    } while (y2 < orgYY);
    x2 = x1;
    do {
      g.drawLine(x2, y1, x2 - cAncho / 2, y1);
      x2 -= cAncho;
    } while (x2 > orgXX);
    g.setColor(Color.black);
    texto = String.valueOf(Math.round(w * 10) / 10.0);
    g.drawString(texto, x1 + cAncho, orgYY - 2);
    // z is shown in cm to one decimal.
    texto = String.valueOf(Math.round(z * 1000) / 10.0);
    g.drawString(texto, orgXX + cAncho, y1 - 2);        // altura velocidad angular
  }

  /**
   * Draws the input panel in units of esc: the axes, the yellow zona outlined in red, the lines x
   * + y = 1 and x = 1, and the ball with dashed guides and its coordinates 2rEje/d and 2h0/d
   * rounded to two decimals.
   */
  void entradas(Graphics g) {

    int i, j, x1, y1;
    String texto;

    // Eje horizontal
    g.setColor(Color.black);
    for (i = 0; i <= 2; i++) {
      x1 = orgXX + (int) (i * esc);
      g.drawLine(x1, orgYY, x1, orgYY + cAncho);
      texto = String.valueOf(i);
      g.drawString(texto, x1 - g.getFontMetrics().stringWidth(texto) / 2, orgYY + cAlto + cAncho - 2);
      if (i == 2) { // sin subdivisiones tras la última marca
        break;
      }

      for (j = 1; j < 10; j++) {
        x1 = orgXX + (int) ((i + j / 10.0) * esc);
        g.drawLine(x1, orgYY, x1, orgYY + cAncho / 2);
        if (j == 5) {
          g.drawLine(x1, orgYY - cAncho / 2, x1, orgYY + cAncho / 2);
        }
      }
    }

    x1 = orgXX + (int) (3 * esc);

    g.drawLine(0, orgYY, x1, orgYY);                      //  eje horizontal
    g.drawLine(orgXX, 0, orgXX, wAlto);                                        //  eje vertical
    g.drawString("Y", orgXX + cAncho, cAlto);
    g.drawString("X", x1 - cAncho, orgYY - 2);

    // Eje vertical
    for (i = 0; i <= 6; i = i + 1) {
      y1 = orgYY - (int) (i * esc);
      g.drawLine(orgXX, y1, orgXX - cAncho, y1);
      texto = String.valueOf(i);
      g.drawString(texto, orgXX - cAncho - g.getFontMetrics().stringWidth(texto), y1 + cAlto / 4);
      for (j = 1; j < 10; j++) {
        y1 = orgYY - (int) ((i + j / 10.0) * esc);
        g.drawLine(orgXX, y1, orgXX - cAncho / 2, y1);
        if (j == 5) {
          g.drawLine(orgXX - 3 * cAncho / 4, y1, orgXX, y1);
        }
      }
    }

    g.setColor(Color.yellow);                   // POLIGONO DE SUSTENTACION
    g.fillPolygon(zona);

    g.setColor(Color.red);
    g.drawPolygon(zona);

    x1 = orgXX + (int) (1.0 * esc);
    y1 = orgYY - (int) (1.0 * esc);                        // recta x + y = 1
    g.drawLine(x1, orgYY, orgXX, y1);
    x1 = orgXX + (int) (1.0 * esc);
    g.drawLine(x1, 0, x1, orgYY);

    g.setColor(Color.red);
    g.fillOval(rectBola.x, rectBola.y, rectBola.width, rectBola.height);
    x1 = rectBola.x + rectBola.width / 2;
    y1 = rectBola.y + rectBola.height / 2;
    do {  // verticales
      g.drawLine(x1, y1, x1, y1 + cAncho / 2);
      y1 += cAncho;
    } while (y1 < orgYY);
    y1 = rectBola.y + rectBola.height / 2;
    do {    // horizontales
      g.drawLine(x1, y1, x1 - cAncho / 2, y1);
      x1 -= cAncho;
    } while (x1 > orgXX);
    x1 = rectBola.x + rectBola.width / 2;
    g.setColor(Color.black);

    texto = String.valueOf(Math.round(2 * rEje * 100 / d) / 100.0);
    g.drawString(texto, x1 + cAncho, orgYY - 2);

    texto = String.valueOf(Math.round(2 * h0 * 100 / d) / 100.0);
    g.drawString(texto, orgXX + cAncho, y1 - 2);
  }

  /**
   * Draws potential energy against level z over 0 to 2.5: ePotencial1 below h0 and ePotencial2
   * from h0 up, both shifted so the curve is 0 at z = 0 and scaled by escY/4. Both functions read
   * the current w, so the curve changes shape as the tube turns.
   */
  void energia(Graphics g) {
    double z1, z2;
    int i, x1, y1, x2, y2;
    String texto;

    // Eje horizontal
    g.setColor(Color.black);
    g.drawLine(0, orgYEnergia, wAncho, orgYEnergia);
    // A label every 0.2, with an extra tick at each odd tenth.
    for (i = 0; i <= 25; i = i + 2) {
      x1 = orgXEnergia + (int) (i * escX / 10);
      g.drawLine(x1, orgYEnergia, x1, orgYEnergia + cAncho);
      texto = String.valueOf(i / 10.0);
      g.drawString(texto, x1 - g.getFontMetrics().stringWidth(texto) / 2, orgYEnergia + cAlto + cAncho - 2);
      x1 = orgXEnergia + (int) ((i + 1) * escX / 10);
      g.drawLine(x1, orgYEnergia, x1, orgYEnergia + cAncho);

    }
    g.drawLine(orgXEnergia, 0, orgXEnergia, wAlto);                        //  eje vertical

    g.setColor(Color.red);
    x1 = orgXEnergia;
    y1 = orgYEnergia;
    // This loop's z shadows the field z.
    for (double z = 0; z < 3.0; z = z + 0.02) {
      x2 = orgXEnergia + (int) (z * escX);
      if (z < h0) {
        y2 = orgYEnergia - (int) ((ePotencial1(z) - ePotencial1(0)) * escY / 4);
      } else {
        y2 = orgYEnergia - (int) ((ePotencial2(z) - ePotencial1(0)) * escY / 4);
      }
      g.drawLine(x1, y1, x2, y2);
      x1 = x2;
      y1 = y2;
    }

    // The marker at f1(w²) on the upper part is always drawn, the one at g(w²) only while w ≤
    // wMax; when f1 has no root it returns 1000 and that marker falls outside the panel.
    z2 = f1(w * w);
    g.setColor(Color.blue);

    if (w <= wMax) {
      z1 = g(w * w);
      x1 = orgXEnergia + (int) (z1 * escX);
      y1 = orgYEnergia - (int) ((ePotencial1(z1) - ePotencial1(0)) * escY / 4);
      g.fillOval(x1 - 2, y1 - 2, 4, 4);
      do {
        g.drawLine(x1, y1, x1, y1 - cAncho / 2);
        y1 -= cAncho;
      } while (y1 > orgYEnergia);
    }

    x1 = orgXEnergia + (int) (z2 * escX);
    y1 = orgYEnergia - (int) ((ePotencial2(z2) - ePotencial1(0)) * escY / 4);
    g.fillOval(x1 - 2, y1 - 2, 4, 4);
    do {
      g.drawLine(x1, y1, x1, y1 - cAncho / 2);
      y1 -= cAncho;
    } while (y1 > orgYEnergia);
    g.setColor(Color.black);
    Font oldFont = g.getFont();
    Font fuente = new Font("Times", Font.BOLD, 14);
    g.setFont(fuente);
    texto = "v. angular(rad/s): " + Math.round(w * 10) / 10.0;

    g.drawString(texto, cAncho, g.getFontMetrics().getHeight());
    g.setFont(oldFont);
  }

  /**
   * Quadratic in z, with coefficients from w², rEje, h0 and d, used for levels below h0; at w = 0
   * it reduces to z² + h0².
   */
  double ePotencial1(double z) {

    double B = -w * w * (4.0 - 2 * rEje * d) / 19.6;
    double C = h0 * h0 - (w * w) * (8.0 - 12.0 * rEje + 6.0 * rEje * rEje + 6 * rEje * rEje * h0 + 12.0 * h0 - 6 * rEje * d * h0) / (3 * 19.6);

    return z * z + B * z + C;
  }

  /**
   * Cubic in z, used from h0 up; at w = 0 it is z²/2 + h0·z + h0²/2, so both functions give 2h0²
   * at z = h0 and the curve has no step there.
   */
  double ePotencial2(double z) {

    double A = w * w / (3 * 19.6);
    double B = (1 - w * w * (h0 + rEje) / 9.8) / 2;
    double C = h0 + w * w * (h0 + d) * (h0 + 2 * rEje - d) / 19.6;
    double D = h0 * h0 / 2 - w * w * ((d - rEje) * (d - rEje) * (d - rEje) + (h0 + rEje) * (h0 + rEje) * (h0 + rEje) + 3 * (d - rEje) * (d - rEje) * h0) / (3 * 19.6);

    return A * z * z * z + B * z * z + C * z + D;
  }

  /**
   * Recomputes origins and scales from the current size and font, and the zone that depends on
   * them; update relies on the values last computed here and draws the current view.
   */
  public void paint(Graphics g) {
    // repaint() reaches update directly, so this recomputation runs only when AWT calls paint
    // itself.
    origenEscalas(g);
    grafica1();
    update(g);
  }

  public void update(Graphics g) {
    Dimension d = getSize();

    // gBuffer is tested first, so dim is never read before the first image has been made.
    if ((gBuffer == null) || (d.width != dim.width) || d.height != dim.height) {
      dim = d;
      imag = createImage(d.width, d.height);
      gBuffer = imag.getGraphics();
    }

    gBuffer.setColor(getBackground());
    gBuffer.fillRect(0, 0, d.width, d.height);

    // bEnergia takes precedence over bGrafica, and the input panel overlays the tube only while
    // bNuevo is set.
    if (bEnergia) {
      energia(gBuffer);
    } else if (bGrafica) {
      grafica(gBuffer);
    } else {
      dispositivo(gBuffer);

      if (bNuevo) {
        entradas(gBuffer);
      }
    }
    g.drawImage(imag, 0, 0, null);
  }

  @Override
  public void mousePressed(MouseEvent ev) {

    // Dragging starts only when the press lands on the ball.
    if (rectBola.contains(ev.getX(), ev.getY())) {
      xBola = ev.getX();
      yBola = ev.getY();
      bArrastrar = true;
    }
  }

  @Override
  public void mouseReleased(MouseEvent ev) {

    double y, x;

    // Snaps the ball to its clamped panel position and stores it as rEje = x·d/2 and h0 = y·d/2;
    // with d = 2, dropping it at (0.5, 1.0) gives rEje = 0.5 and h0 = 1.0. wMax is only recomputed
    // when setNuevo runs.
    if (bArrastrar) {
      bArrastrar = false;
      // The ball's centre in panel units; esc is a double, so this division is not truncated.
      y = (orgYY - rectBola.y - rectBola.height / 2) / esc;
      x = (rectBola.x + rectBola.width / 2 - orgXX) / esc;

      if (x < 0.1) {
        x = 0.1;
      }
      if (x > 0.9) {
        x = 0.9;
      }

      if (y < 0.) {
        y = 0;
      }
      if (y >= 1.5) {
        y = 1.5;
      }

      rectBola.y = orgYY - (int) (y * esc) - rectBola.height / 2;
      rectBola.x = orgXX + (int) (x * esc) - rectBola.width / 2;
      xBola = ev.getX();
      yBola = ev.getY();

      rEje = x * d / 2;
      h0 = d * y / 2;

      repaint();
    }
  }

  @Override
  public void mouseDragged(MouseEvent ev) {

    double y, x;

    if (bArrastrar) {
      // The ball moves only while its centre is inside rectCM, and the clamps below then keep it
      // within 0.1–0.9 across and 0–1.5 up.
      if (rectBola.x + rectBola.width / 2 >= rectCM.x && rectBola.x + rectBola.width / 2 <= rectCM.x + rectCM.width && rectBola.y + rectBola.height / 2 >= rectCM.y && rectBola.y + rectBola.height / 2 <= rectCM.y + rectCM.height) {
        rectBola.y += ev.getY() - yBola;
        rectBola.x += ev.getX() - xBola;

        y = (orgYY - rectBola.y - rectBola.height / 2) / esc;
        x = (rectBola.x + rectBola.width / 2 - orgXX) / esc;

        if (x < 0.1) {
          x = 0.1;
        }
        if (x > 0.9) {
          x = 0.9;
        }

        if (y < 0.) {
          y = 0;
        }
        if (y >= 1.5) {
          y = 1.5;
        }

        rectBola.y = orgYY - (int) (y * esc) - rectBola.height / 2;
        rectBola.x = orgXX + (int) (x * esc) - rectBola.width / 2;

        rEje = x * d / 2;
        h0 = d * y / 2;

      }
    }
    // These are updated on every drag event, so the next move uses only the change since this one.
    xBola = ev.getX();
    yBola = ev.getY();

    repaint();
  }

  @Override
  public void mouseClicked(MouseEvent ev) {
  }

  @Override
  public void mouseEntered(MouseEvent ev) {
  }

  @Override
  public void mouseExited(MouseEvent ev) {
  }

  @Override
  public void mouseMoved(MouseEvent ev) {
  }
}
