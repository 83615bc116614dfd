/*
 * Runs a branching picture story as an applet, driven entirely by page parameters that list up to
 * eight pictures, a background, text panel colors, and numbered scenes with text lines, choice
 * counts and jump targets. init reads those parameters, waits for the images, lays out fixed 640
 * by 480 panels in jbInit, and then takaInit composes one full-screen frame per picture and shows
 * scene 0. A background thread copies frames into a buffer image shown by panel8, picking each
 * frame from one decimal digit of the scene number, and parks after ThreadNumber frames. Clicks
 * resolve the next scene through checkGOTO, load its text through takaMain and setText, and wake
 * the thread; the handlers and the thread share threadCount and threadSuspended under the applet's
 * monitor. Talk text may carry tokens that checkString replaces with the current time or an
 * hour-keyed AISA parameter.
 */
package norravia;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Runnable side is the frame loop in run; start and stop create and end the thread that runs
 * it.
 */
public class NorraVia extends Applet implements Runnable{

    /**
     * When true, getParameter reads JVM system properties instead of applet parameters; nothing in
     * this class sets it.
     */
    boolean isStandalone = false;
    Panel panel7 = new Panel();
    /**
     * Receives the buffer image img[pictNumber] through setImage on every frame, and takes clicks
     * that land outside the text and choice panels.
     */
    TakaGraphicPanel panel8 = new TakaGraphicPanel();
    /**
     * panel0 holds the main text label0, panel1 to panel3 hold the three choice labels, and panel5
     * holds the credit line shown by a click in the bottom right corner.
     */
    Panel panel0 = new Panel();
    Panel panel1 = new Panel();
    Panel panel2 = new Panel();
    Panel panel3 = new Panel();
    Panel panel5 = new Panel();
    TakaGraphicLabel label0 = new TakaGraphicLabel();
    TakaGraphicLabel label1 = new TakaGraphicLabel();
    TakaGraphicLabel label2 = new TakaGraphicLabel();
    TakaGraphicLabel label3 = new TakaGraphicLabel();
    Label label5 = new Label();

// ## パラメータが代入される変数 ################
    int appletSizeW;
    /**
     * Both are fixed at 640 and 480 in init just before jbInit. Every panel bound, the panel X
     * positions and the font size are derived from them.
     */
    int appletSizeH;
    int panelX;                                   //パネルのＸ座標
    int pictNumber;                               //画像の数を入れる変数
    /**
     * Sized for eight pictures, which bounds PictNumber at 8.
     */
    String pict[] = new String[8];                //画像のファイル名を入れる変数
    int pictX[] = new int[8];                     //画像のＸ座標を入れる変数
    int pictY[] = new int[8];                     //画像のＹ座標を入れる変数
    String backGroundPict;                        //背景にする画像のファイル名を入れる変数
    Color backGroundColor;                        //アプレットに表示する背景色を入れる変数
    /**
     * Indexes 0 to pictNumber-1 hold picture URLs, and index pictNumber holds the background URL.
     */
    URL url[] = new URL[9];                       //画像用URL型変数
    /**
     * Indexes 0 to pictNumber-1 are the composed frames, and index pictNumber is the screen buffer
     * that run copies a frame into; nine slots fit eight frames plus the buffer.
     */
    Image img[] = new Image[9];                   //画像用Image型変数
    Graphics g1;                                  //グラフィックス(ダブルバッファ)用変数
    Graphics g2;                                  //グラフィックス用変数
    Color textFontColor;                          //テキストフォントの文字色を入れる変数
    Color textPanelColor;                         //テキストパネルのパネル色を入れる変数
    /**
     * true means the text panels are drawn semi-transparent over the frame; false means they are
     * opaque in textPanelColor.
     */
    boolean textPanelType;                        //パネルが透過しているかしていないかのタイプを入れる変数
    String textPanelAlign;                        //テキストパネルの位置
    String talk[] = new String[7];                //シーンのメッセージを入れる変数
    Font takaFont;                                //テキストフォント
    int transparentPercent;                       //テキストパネルの透過％を入れる変数
    /**
     * Filled only in transparent mode, with one image per frame index, so takaTextPanel can match
     * the panel image to the frame being shown.
     */
    Image panel0Image[] = new Image[9];           //一つ目のパネル用変数
    Image panel1Image[] = new Image[9];           //二つ目のパネル用変数
    Image panel2Image[] = new Image[9];           //三つ目のパネル用変数
    Image panel3Image[] = new Image[9];           //四つ目のパネル用変数
    TakaColorChanger tcc0;                        //一つ目のパネルの透過％変更用変数
    TakaColorChanger tcc1;                        //二つ目のパネルの透過％変更用変数
    TakaColorChanger tcc2;                        //三つ目のパネルの透過％変更用変数
    TakaColorChanger tcc3;                        //四つ目のパネルの透過％変更用変数
//#######################################################
    int takaNumber;                               //決定時の飛び先シーンを入れる変数
    /**
     * Written by setText and by each click handler from the scene's SELECT parameter. 0 means a
     * plain text scene advanced by GOTO0, and 1 to 3 is the count of visible choice rows.
     */
    int selectNumber;                             //選択肢の数を入れる変数
    /**
     * Its decimal digits, read from the left, are the frame indexes that run shows in turn.
     */
    int sceneNumber;                              //シーンが持っているシーン番号を入れる変数
    int threadNumber;                             //スレッドの繰り返し数
    int threadTime;                               //スレッドのスリープの時間(120... 0.12秒)
    /**
     * Frames left before the thread parks; reset to threadNumber by start and by every advancing
     * click.
     */
    int threadCount;                              //スレッドの繰り返しをカウントする変数
    /**
     * null when no animation thread exists. run keeps looping only while this still refers to its
     * own thread, so clearing it ends the loop.
     */
    Thread takaThread =  null;                    //スレッドを動かすための変数
    /**
     * placeValue is the current power of ten, leadingDigits the quotient, and frameIndex the frame
     * index taken from its last digit.
     */
    int placeValue;                               //画像の表示を入れ替える時に使う変数
    int leadingDigits;                            //画像の表示を入れ替える時に使う変数
    int frameIndex;                               //画像の表示を入れ替える時に使う変数
    /**
     * Set by run when threadCount reaches 0, and cleared by the click handlers before notify; run
     * waits on the applet's monitor while it is true.
     */
    boolean threadSuspended = false;              //スレッドを休ませたり起こしたりする時に使う変数
    /**
     * Created in takaInit; setTime replaces its pattern before every format, so the pattern given
     * at creation is never used for output.
     */
    SimpleDateFormat formatter;                   //時間のフォーマットに使う変数
    Date currentDate;                             //時間を取得するための変数
    /**
     * Last values read by setTime; only setTime's return value is used elsewhere.
     */
    int y;                                        //年を入れる変数
    int M;                                        //月を入れる変数
    int d;                                        //日を入れる変数
    int H;                                        //時を入れる変数
    int m;                                        //分を入れる変数

    /**
     * Reads all parameters first, then waits for image loading, then builds the layout, and only
     * then composes frames, since takaInit draws the tracked images and moves panels that jbInit
     * has sized. Each step catches and prints its own exceptions, so a failure leaves defaults in
     * place and the later steps still run.
     */
    public void init() {

//##パラメータの値を取得 ---------------------------
        //画像の数を取得
        try { pictNumber = Integer.parseInt(this.getParameter("PictNumber","")); }
        catch (Exception e) { e.printStackTrace();}
        //画像名、Ｘ、Ｙ座標を取得
        for ( int i = 0 ; i < pictNumber ; i++ ) {
            // getParameter returns the given default instead of null, so a missing Pict name
            // becomes "" and a missing X or Y makes parseInt("") throw. The catch then resets the
            // whole entry, name included, to "" at (320, 0).
            try { pict[i] = this.getParameter("Pict"+i,"");
                  pictX[i] = Integer.parseInt(this.getParameter("Pict"+i+"X",""));
                  pictY[i] = Integer.parseInt(this.getParameter("Pict"+i+"Y","")); }
            catch (Exception e) { pict[i] = ""; pictX[i] = 320; pictY[i] = 0; e.printStackTrace();}
        }
        //背景画像名を取得
        try { backGroundPict =  this.getParameter("BackGroundPict","none"); }
        catch (Exception e) {backGroundPict = "none"; e.printStackTrace();}
        //背景画像の背景色を取得
        try { backGroundColor = Color.decode(this.getParameter("BackGroundColor","")); }
        catch (Exception e) {backGroundColor = Color.blue; e.printStackTrace();}
        //テキストフォントの文字色を取得
        try { textFontColor = Color.decode(this.getParameter("TextFontColor","")); }
        catch (Exception e) {textFontColor = Color.black; e.printStackTrace();}
        //テキストパネルのパネル色を取得
        try { textPanelColor = Color.decode(this.getParameter("TextPanelColor","")); }
        catch (Exception e) {textPanelColor = Color.white; e.printStackTrace();}
        //テキストパネルの透過度を取得
        try { if (Integer.parseInt(this.getParameter("TextPanelType","")) ==100) {
                    // A value of exactly 100 selects opaque panels. Any other integer turns on
                    // transparency with that number as the percentage, and a missing or
                    // non-numeric value also falls back to opaque.
                    textPanelType = false; }
              else {textPanelType = true;
                    transparentPercent = Integer.parseInt(this.getParameter("TextPanelType","")); } }
        catch (Exception e) {textPanelType = false; e.printStackTrace();}
        //テキストパネルの位置を取得
        try { textPanelAlign = this.getParameter("TextPanelAlign",""); }
        catch (Exception e) {textPanelAlign = "left"; e.printStackTrace();}
        //スレッドの繰り返し数を取得
        try { threadNumber = Integer.parseInt(this.getParameter("ThreadNumber","")); }
        catch (Exception e) { threadNumber = 1; e.printStackTrace();}
        //スレッドの待ち時間を取得
        try { threadTime = Integer.parseInt(this.getParameter("ThreadTime","")); }
        catch (Exception e) { threadTime = 0; e.printStackTrace();}

        //画像の読み込み完了を待つ
        tracker = new MediaTracker(this);
        for ( int i = 0 ; i < pictNumber ; i++ ) {
            // Names are resolved against the norravia package folder, so "../" points at the
            // folder that holds it.
            tracker.addImage(getImage(this.getClass().getResource("../" + pict[i])),i);
        }
        //背景画像の読み込み完了を待つ
        if ( !"none".equals(backGroundPict) ) {
            // The background uses ID pictNumber, the next ID after the pictures, and is tracked
            // only when BackGroundPict is something other than "none".
            tracker.addImage(getImage(this.getClass().getResource("../" +backGroundPict)),pictNumber);
        }
        // Blocks init until every tracked image has finished loading or failed; an interruption is
        // only printed.
        try { tracker.waitForAll(); }
        catch (Exception e) { e.printStackTrace(); }

//##テキストパネルのウインドウサイズを設定 ---------
        appletSizeW = 640; appletSizeH = 480;
        // Both sizes must be set before jbInit, since every bound there is computed from them.
        try {
            jbInit();
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
//##パラメータをもとに魔法のおじさんを設定 ---------
        try {
            // Runs after jbInit, so its setLocation calls replace the X position jbInit gave the
            // choice rows, and the first scene's text goes into labels that are already placed.
            takaInit();
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
    }
    //Component initialization
    private void jbInit() throws Exception  {

        // Null layouts everywhere mean each child keeps exactly the bounds set here; nothing is
        // resized with the applet.
        setLayout(null);
        panel7.setLayout(null);
        panel7.setBounds(new Rectangle(0, 0, appletSizeW, appletSizeH));
        panel8.setLayout(null);
        panel8.setBounds(new Rectangle(0, 0, appletSizeW, appletSizeH));
        panel8.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                panel8_mouseClicked(e);
            }
        });
        panel0.setLayout(null);
        // At 640 by 480 the main text panel sits at (40, 360) and is 560 by 105, covering the
        // bottom quarter above the credit strip.
        panel0.setBounds(new Rectangle(appletSizeW/16, appletSizeH*3/4, appletSizeW*7/8, appletSizeH*7/32));
        panel1.setLayout(null);
        // Choice rows start hidden; setText shows as many as the scene's SELECT value asks for.
        panel1.setVisible(false);
        // Each row is 280 by 30, with panel1 at y 300, panel2 at 240 and panel3 at 180, so later
        // choices stack upward above the text panel.
        panel1.setBounds(new Rectangle(appletSizeW/16, appletSizeH*5/8, appletSizeW*7/16, appletSizeH/16));
        panel2.setLayout(null);
        panel2.setVisible(false);
        panel2.setBounds(new Rectangle(appletSizeW/16, appletSizeH*4/8, appletSizeW*7/16, appletSizeH/16));
        panel3.setLayout(null);
        panel3.setVisible(false);
        panel3.setBounds(new Rectangle(appletSizeW/16, appletSizeH*3/8, appletSizeW*7/16, appletSizeH/16));
        panel5.setLayout(null);
        panel5.setVisible(false);
        // A 560 by 15 strip at y 465, the bottom 1/32 of the applet, hidden until the corner click
        // in panel8_mouseClicked.
        panel5.setBounds(new Rectangle(appletSizeW/16, appletSizeH*31/32, appletSizeW*7/8, appletSizeH/32));
        // Each label gets the same transparent flag that later decides whether takaTextPanel hands
        // it per-frame images.
        label0.setGraphicable(textPanelType);
        label0.setText("");
        // label0 fills panel0, so its click coordinates are relative to the 560 by 105 panel.
        label0.setBounds(new Rectangle(0, 0, appletSizeW*7/8, appletSizeH*7/32));
        label0.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                label0_mouseClicked(e);
            }
        });
        label1.setGraphicable(textPanelType);
        label1.setText("");
        label1.setBounds(new Rectangle(0, 0, appletSizeW*7/16, appletSizeH/16));
        label1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                label1_mouseClicked(e);
            }
        });
        label2.setGraphicable(textPanelType);
        label2.setText("");
        label2.setBounds(new Rectangle(0, 0, appletSizeW*7/16, appletSizeH/16));
        label2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                label2_mouseClicked(e);
            }
        });
        label3.setGraphicable(textPanelType);
        label3.setText("");
        label3.setBounds(new Rectangle(0, 0, appletSizeW*7/16, appletSizeH/16));
        label3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                label3_mouseClicked(e);
            }
        });
        label5.setFont(new Font("SansSerif", Font.PLAIN, 12));
        label5.setForeground(Color.decode("#6a5acd"));
        label5.setText("  NorraVia version 1.0e Copyright(c) 2001-2002 Kenji Mori  ");
        label5.setBounds(new Rectangle(0, 0, appletSizeW*7/8, appletSizeH/32));

        // Nesting is applet, panel7, panel8, then the five panels and their labels, so panel0 to
        // panel5 sit inside the picture area shown by panel8.
        this.add(panel7, null);
        panel7.add(panel8, null);
        panel8.add(panel0, null);
        panel8.add(panel1, null);
        panel8.add(panel2, null);
        panel8.add(panel3, null);
        panel8.add(panel5, null);
        panel0.add(label0, null);
        panel1.add(label1, null);
        panel2.add(label2, null);
        panel3.add(label3, null);
        panel5.add(label5, null);
    }

//##魔法のおじさんの設定 -----------------------------------------
    private void takaInit() throws Exception   {

//##シーンの立ち絵をオフラインに表示 -----------------

        takaNumber = 0;
        // Creates pictNumber frames plus one more image at index pictNumber for the screen buffer;
        // with PictNumber 3 that is img[0] to img[3].
        for ( int i = 0 ; i < pictNumber + 1 ; i++ ) {
              img[i] = createImage(appletSizeW ,appletSizeH);
        }
        // g2 stays bound to the buffer for the life of the applet; run draws each chosen frame
        // through it.
        g2 = img[pictNumber].getGraphics();

        for ( int i = 0 ; i < pictNumber ; i++ ) {
              // g1 is rebound for each frame, so after this loop it refers to the last frame.
              g1 = img[i].getGraphics();
              //背景画像の背景色を表示
              g1.setColor (backGroundColor);
              // The color fill comes first, so any area not covered by the tiled background or the
              // picture still shows BackGroundColor.
              g1.fillRect(0,0,appletSizeW,appletSizeH);
              if ( !"none".equals(backGroundPict) ) {
                  //背景画像を表示
                  url[pictNumber] = this.getClass().getResource("../" +backGroundPict);
                  setBackGroundPict(getImage(url[pictNumber]), g1);
              }
              url[i] = this.getClass().getResource("../" + pict[i]);
              // Drawn after the background, so each picture sits on top at its own Pict X and Y.
              g1.drawImage(getImage(url[i]), pictX[i], pictY[i], this);
        }

//##テキストパネルの描画設定 -------------------------

        //テキストパネルのＸ座標の設定 ()
        //変更したい場合はappletSizeH、Wの操作する
        if ( textPanelAlign.equals("left") ){
            // Left, center and right give X values of 40, 180 and 320 for the 280-wide choice
            // rows. Left and right leave a 40-pixel margin at their edge, and center spans 180 to
            // 460. Any other TextPanelAlign value, including the empty default, leaves panelX at
            // 0.
            panelX = appletSizeW/16; }
        else if( textPanelAlign.equals("center") ){
            panelX = appletSizeW*9/32; }
        else if( textPanelAlign.equals("right") ){
            panelX = appletSizeW/2; }
        // Only X changes; the Y values repeat the ones set in jbInit.
        panel1.setLocation(panelX,appletSizeH*5/8);
        panel2.setLocation(panelX,appletSizeH*4/8);
        panel3.setLocation(panelX,appletSizeH*3/8);

        // In transparent mode each panel needs one image per frame, because the frame behind the
        // panel differs from picture to picture.
        if (textPanelType) {
            //TakaColorChangerでパネルの色を変更
            for ( int i = 0 ; i < pictNumber ; i++ ) {
                // Each changer gets the frame plus the exact bounds of one panel, so panel0's
                // region is (40, 360, 560, 105) and the choice regions use panelX; panelX must
                // therefore be set before this loop.
                tcc0 = new TakaColorChanger(img[i],appletSizeW/16,appletSizeH*3/4,appletSizeW*7/8,appletSizeH*7/32,textPanelColor,transparentPercent);
                panel0Image[i] = createImage(tcc0.getImageProducer());
                tcc1 = new TakaColorChanger(img[i],panelX,appletSizeH*5/8,appletSizeW*7/16,appletSizeH/16,textPanelColor,transparentPercent);
                panel1Image[i] = createImage(tcc1.getImageProducer());
                tcc2 = new TakaColorChanger(img[i],panelX,appletSizeH*4/8,appletSizeW*7/16,appletSizeH/16,textPanelColor,transparentPercent);
                panel2Image[i] = createImage(tcc2.getImageProducer());
                tcc3 = new TakaColorChanger(img[i],panelX,appletSizeH*3/8,appletSizeW*7/16,appletSizeH/16,textPanelColor,transparentPercent);
                panel3Image[i] = createImage(tcc3.getImageProducer());
            }
        }
        //テキストパネル背景色を設定
        //画像を透過状態にしない場合は
        //テキストパネルの背景色をする
        formatter = new SimpleDateFormat ("yyyy MM dd EEE HH:mm:ss",Locale.getDefault());
        // Panel and label backgrounds are set in both modes; in opaque mode they are what the text
        // is shown on.
        panel0.setBackground(textPanelColor);
        panel1.setBackground(textPanelColor);
        panel2.setBackground(textPanelColor);
        panel3.setBackground(textPanelColor);

        // テキストフォントサイズの設定
        // height - 3/5  ...> y軸に合わせる
        takaFont = new Font("Dialog",Font.BOLD,appletSizeH / 16 * 3/5);
        label0.setFont(takaFont);
        label0.setForeground(textFontColor);
        label0.setBackground(textPanelColor);
        label1.setFont(takaFont);
        label1.setForeground(textFontColor);
        label1.setBackground(textPanelColor);
        label2.setFont(takaFont);
        label2.setForeground(textFontColor);
        label2.setBackground(textPanelColor);
        label3.setFont(takaFont);
        label3.setForeground(textFontColor);
        label3.setBackground(textPanelColor);
//##テキストパネルの初期表示 -------------------------
        takaMain(takaNumber);
    }
//##スレッドの設定 -----------------------------------------------
  public void start()
  {
    // A ThreadNumber of 0 or less is raised to 1, so run shows at least one frame before parking.
    if (threadNumber < 1) { threadNumber = 1; }
    // Only one thread exists at a time; a second start while a thread exists does nothing.
    if (takaThread == null) {

        takaThread = new Thread(this);
        // Resets the frame counter and digit state so the scene plays from its leftmost digit.
        threadCount = threadNumber;
        placeValue = 1; leadingDigits = 0; frameIndex = 0;
        takaThread.start();
    }
  }

  // Ends the thread when the page is left. start() makes a new one that replays the scene.
  public void stop()
  {
    // Copies and clears the field first so run's loop test fails, then the interrupt breaks the
    // thread out of sleep or wait. threadSuspended is cleared so a thread made by the next start
    // is not parked after its first frame.
    Thread t = takaThread;
    takaThread = null;
    if (t != null) { t.interrupt(); }
    threadSuspended = false;
  }

  public void run()
  {
        // Records this thread so the loop can tell when stop has cleared or replaced takaThread.
        me = Thread.currentThread();
        while (takaThread == me) {

            // Build placeValue = 10^(threadCount-1) so each frame picks one decimal digit of
            // sceneNumber, most significant first. With sceneNumber 312 and ThreadNumber 3, the
            // frames show img[3], img[1], img[2]. With sceneNumber 12 and ThreadNumber 3, the first
            // frame gives 0 and shows img[0]. Keep ThreadNumber at 10 or below, because 10^10
            // overflows int.
            for (int i = 1; i < threadCount;i++) { placeValue = 10 * placeValue; }
            // Integer division drops the digits to the right of the current place.
            leadingDigits = sceneNumber / placeValue;
            // Takes the last digit of leadingDigits, the same as leadingDigits % 10. That digit
            // indexes img directly, so scene digits must stay below pictNumber; otherwise they
            // reach the buffer slot or an unfilled one.
            if (leadingDigits >= 10) { frameIndex = leadingDigits - (leadingDigits / 10) * 10; }
            else { frameIndex = leadingDigits; }

            // Copies the chosen full-size frame over the whole buffer, so nothing from the
            // previous frame remains.
            g2.drawImage(img[frameIndex],0,0,null);
            // panel8 shows the buffer, and then takaTextPanel refreshes the text panels for the
            // same frameIndex.
            panel8.setImage(img[pictNumber]);
            panel8.repaint();
            takaTextPanel(textPanelType);

            // Suspends only when the count hits exactly 0. start() raises ThreadNumber to at least
            // 1 so this test is always reached. Holds the monitor so a click cannot slip in
            // between.
            synchronized (this) {
                threadCount --;
                if (threadCount == 0) {threadSuspended = true; }
            }

            // Reset so the next pass rebuilds the power of ten from the decremented threadCount.
            placeValue = 1;
            // threadTime is the pause in milliseconds between frames, 0 by default. After the last
            // frame the thread waits here until a click clears threadSuspended and calls notify,
            // or until stop interrupts it.
            try { Thread.sleep (threadTime);
                  synchronized (this) { while (threadSuspended) wait(); } }
            catch (InterruptedException e){}
        }
  }

//##　飛び先を選択する関数 ---------------------------------------
    synchronized void panel8_mouseClicked(MouseEvent e){
        // Scene numbers below 10 get a leading zero in the key, so scene 3 reads "03SELECT" and
        // scene 12 reads "12SELECT"; a missing or non-numeric value counts as 0.
        try { if (takaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+takaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+takaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }
        // In a scene without choices, a click on the picture area advances through GOTO0 and
        // restarts the frame sequence for the new scene.
        if (selectNumber==0){
            //台詞終了
            takaNumber = checkGOTO(takaNumber,0);
            takaMain(takaNumber);
            // takaThread is null before start and after stop; then no thread is waiting, so there
            // is nothing to wake.
            if ( takaThread != null )
            {
                threadCount = threadNumber;
                placeValue = 1; leadingDigits = 0; frameIndex = 0;
                // notify needs the applet's monitor, which this synchronized method holds; it
                // wakes run from its wait loop.
                threadSuspended = false; notify();
            }
        }

        //Ｘ、Ｙ座標を取得 Y=480 => 31/32  X=640 => 15/16
        if (e.getY() > appletSizeH*31/32 && e.getX() > appletSizeW*15/16) {
            panel5.setVisible(true);
        }
        else {
            panel5.setVisible(false);
        }
    }

    /**
     * Uses the same SELECT lookup as the picture click, and label0 acts only in scenes without
     * choices.
     */
    synchronized void label0_mouseClicked(MouseEvent e){
        try { if (takaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+takaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+takaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }
        if (selectNumber==0){
            //Ｘ、Ｙ座標を取得
            if (e.getY() > 80 && e.getX() > 540) {
                panel0.setVisible(false);
                panel5.setVisible(false);
            }
            else {
                //台詞終了
                takaNumber = checkGOTO(takaNumber,0);
                takaMain(takaNumber);
                if ( takaThread != null )
                {
                    threadCount = threadNumber;
                    placeValue = 1; leadingDigits = 0; frameIndex = 0;
                    threadSuspended = false;
                    notify();
                }
            }
        }
    }

    /**
     * Choice handlers act only when the scene has choices, and each uses the GOTO key matching its
     * row, so label1 follows GOTO1.
     */
    synchronized void label1_mouseClicked(MouseEvent e){
        try { if (takaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+takaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+takaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }
        if (selectNumber>0){
            takaNumber = checkGOTO(takaNumber,1);
            takaMain(takaNumber);
            if ( takaThread != null )
            {
                threadCount = threadNumber;
                placeValue = 1; leadingDigits = 0; frameIndex = 0;
                threadSuspended = false; notify();
            }
        }
    }

    /**
     * label2 follows GOTO2 and label3 follows GOTO3; their rows are visible, and so clickable,
     * only when SELECT is at least 2 and 3.
     */
    synchronized void label2_mouseClicked(MouseEvent e){
        try { if (takaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+takaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+takaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }
        if (selectNumber>0){
            takaNumber = checkGOTO(takaNumber,2);
            takaMain(takaNumber);
            if ( takaThread != null )
            {
                threadCount = threadNumber;
                placeValue = 1; leadingDigits = 0; frameIndex = 0;
                threadSuspended = false; notify();
            }
        }
    }

    synchronized void label3_mouseClicked(MouseEvent e){
        try { if (takaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+takaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+takaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }
        if (selectNumber>0){
            takaNumber = checkGOTO(takaNumber,3);
            takaMain(takaNumber);
            if ( takaThread != null )
            {
                threadCount = threadNumber;
                placeValue = 1; leadingDigits = 0; frameIndex = 0;
                threadSuspended = false; notify();
            }
        }
    }

// - 飛び先を選択する関数 --------------------------------------------
    int checkGOTO(int TakaNumber,int gotoIndex){

        // Resolves a GOTO parameter into a scene number. A plain number is parsed directly;
        // "hp(address,n)" opens the address and goes to n, "hp(address)" opens it in place and
        // goes to 0, and "random(n;a,b,...)" picks one of the listed numbers.
        int start=0,center=0,end=0,target=0;
        String check;

        // The key is built like the SELECT key, so scene 3 and row 1 read "03GOTO1".
        try { if (TakaNumber < 10 )
                  {check = this.getParameter("0"+TakaNumber+"GOTO"+gotoIndex,"");}
              else{check = this.getParameter(""+TakaNumber+"GOTO"+gotoIndex,"");} }
        catch(Exception e){check="0"; e.printStackTrace(); }

        // Only a value containing ")" goes through the parsing below; otherwise the whole string
        // is parsed as the next scene.
        end = check.indexOf(")");
        if(end >= 0) {
            //HPアドレスのチェック
            start = check.indexOf("hp(");
            if (start >= 0) {
                center = check.indexOf(",");
                if (center >= 0){
                    // The address is resolved against the page's own URL, so relative names work;
                    // a malformed address is ignored and the jump still happens.
                    try { getAppletContext().showDocument(new URL(getDocumentBase(),check.substring(start + 3 ,center)),"_blank");}
                    catch(MalformedURLException m) {}
                    check=check.substring(center + 1 ,end); }
                else {
                    // With no comma, the address replaces the whole page through "_top" and the
                    // scene falls back to 0.
                    try { getAppletContext().showDocument(new URL(getDocumentBase(),check.substring(start + 3 ,end)),"_top");}
                    catch(MalformedURLException m) {}
                    check = "0";
                }
            }
            //ランダムの処理
            start = check.indexOf("random(");
            if (start >= 0) {
                center = check.indexOf(";");
                end = check.indexOf(",");
                start = Integer.parseInt(check.substring(start + 7,center));
                // A list with no comma holds one choice, whatever n says.
                if (end < 0) { end = check.indexOf(")"); start = 1; }
                // Math.random stays below 1, so target runs from 0 to n-1.
                target = (int)(Math.random() * start );
                // Each pass moves center to the previous comma and end to the next one. When no
                // comma is left, end jumps to ")" and j is set to target, so an n larger than the
                // list length lands on the last item instead of failing.
                for (int j=0;j<target;j++) {
                    center = end;
                    end = check.indexOf(",",center+ 1);
                    if ( end < 0) {
                        end = check.indexOf(")");
                        j = target;
                    }
                }
                check = check.substring(center + 1 ,end);
            }
        }
        // A value that is not a number at this point, including a missing parameter, throws
        // NumberFormatException to the calling handler.
        return(Integer.parseInt(check));
    }

// - 背景画像をアプレットのサイズいっぱいに表示 ---------------------
    void setBackGroundPict(Image bgp, Graphics g){
        // Tiles bgp from the top left corner only when it is no larger than the applet in each
        // direction; a wider or taller image is not drawn at all.
        int w = bgp.getWidth(this); int h = bgp.getHeight(this);
        if (h <= appletSizeH) {
          // Rows and columns are capped at ten each, and each row or column stops after the first
          // tile whose origin reaches the edge; a 50-pixel-wide image covers only 500 of the 640
          // pixels.
          for (int j=0;j<10;j++) {
            if (w <= appletSizeW) {
              for (int i=0;i<10;i++) {
                  g.drawImage(bgp, w*i, h*j, this);
                  if (w*i >= appletSizeW) i=10;
              }
            }
            if (h*j >= appletSizeH) j=10;
          }
        }
    }

// - テキストパネルのテキストを設定 ----------------------------
    void setText(int TakaNumber){

        // The four body lines go to label0 by line index 0 to 3, and the main panel is always
        // shown again, undoing a hide from label0's corner click.
        label0.setText(talk[0],0);
        label0.setText(talk[1],1);
        label0.setText(talk[2],2);
        label0.setText(talk[3],3);
        panel0.setVisible(true);

        // Stores the choice count in the shared field, which takaTextPanel and the click handlers
        // also read.
        try { if (TakaNumber < 10 )
                  {selectNumber = Integer.parseInt(this.getParameter("0"+TakaNumber+"SELECT",""));}
              else{selectNumber = Integer.parseInt(this.getParameter(""+TakaNumber+"SELECT",""));} }
        catch(Exception ex){selectNumber=0; ex.printStackTrace(); }

        // Values above 3 or below 0 match no branch and leave the rows as they were.
        if      (selectNumber == 0){ panel1.setVisible(false); panel2.setVisible(false); panel3.setVisible(false);}
        else if (selectNumber == 1){
            label1.setText(talk[4]); panel1.setVisible(true);
            panel2.setVisible(false); panel3.setVisible(false);}
        else if (selectNumber == 2){
            label1.setText(talk[4]); panel1.setVisible(true);
            label2.setText(talk[5]); panel2.setVisible(true);
            panel3.setVisible(false);}
        else if (selectNumber == 3){
            label1.setText(talk[4]); panel1.setVisible(true);
            label2.setText(talk[5]); panel2.setVisible(true);
            label3.setText(talk[6]); panel3.setVisible(true);}

    }

// - 画像データの設定 ------------------------------------------
    void takaMain(int TakaNumber){

        int i;
        // Scene 3 reads "Scene03"; a missing value makes sceneNumber 0, which shows img[0] on
        // every frame.
        try { if (TakaNumber < 10 )
                  {sceneNumber = Integer.parseInt(this.getParameter("Scene0" + TakaNumber,""));}
              else{sceneNumber = Integer.parseInt(this.getParameter("Scene" + TakaNumber,""));} }
        catch(Exception ex){sceneNumber=0; ex.printStackTrace(); }
        for ( i = 0 ; i < 7 ; i++ ) {
            try { if (TakaNumber < 10 )
                      {talk[i] = this.getParameter("0"+TakaNumber+"TALK" + i,"");}
                  else{talk[i] = this.getParameter(""+TakaNumber+"TALK" + i,"");} }
            catch(Exception ex){ex.printStackTrace(); }
            // Tokens are expanded here, once per scene change, so a shown time stays fixed until
            // the next scene.
            talk[i] = checkString(talk[i]);
        }
        setText(TakaNumber);
    }

    String checkString(String s){

        int start=0,end=0;
        String check;

        // Each token is replaced at its first occurrence only. "(aisatu)" is handled first, so
        // time tokens inside the inserted AISA text are replaced by the steps below.
        start = s.indexOf("(aisatu)");
        if(start >= 0) {
            // end points at the token's closing ")", seven characters after its "(", and the rest
            // of the line starts at end + 1.
            end = start + 7;
            // The key is AISA plus the current hour, with a leading zero below 10, so at hour 5 it
            // reads "AISA05" and at hour 13 "AISA13".
            try { if (setTime("hour") < 10 )
                      {check = this.getParameter("AISA0"+setTime("hour") ,"");}
                  else{check = this.getParameter("AISA"+setTime("hour") ,"");} }
            catch(Exception e){check=""; e.printStackTrace(); }
            // Text after the token is kept only when there is some; a token at the very end leaves
            // check as the inserted text alone.
            if (end < s.length() -1)
                check = check + s.substring(end + 1 ,s.length());
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        //時間のコードの処理
        start =s.indexOf("(minute)");
        if(start >= 0) {
            end = start + 7;
            if (end < s.length() -1) check = ""+setTime("minute") +s.substring(end + 1 ,s.length());
            else                     check = ""+setTime("minute");
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        start =s.indexOf("(hour)");
        // With s = "It is (hour) now" at hour 14, start is 6 and end is 11, so check becomes "14
        // now" and s becomes "It is 14 now".
        if(start >= 0) {
            end = start + 5;
            if (end < s.length() -1) check = ""+setTime("hour") +s.substring(end + 1 ,s.length());
            else                     check = ""+setTime("hour");
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        // The day, month and year steps follow the same pattern, with end set to the token's
        // length minus one.
        start =s.indexOf("(day)");
        if(start >= 0) {
            end = start + 4;
            if (end < s.length() -1) check = ""+setTime("day") +s.substring(end + 1 ,s.length());
            else                     check = ""+setTime("day");
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        start =s.indexOf("(month)");
        if(start >= 0) {
            end = start + 6;
            if (end < s.length() -1) check = ""+setTime("month") +s.substring(end + 1 ,s.length());
            else                     check = ""+setTime("month");
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        start =s.indexOf("(year)");
        if(start >= 0) {
            end = start + 5;
            if (end < s.length() -1) check = ""+setTime("year") +s.substring(end + 1 ,s.length());
            else                     check = ""+setTime("year");
            if (start > 0) s = s.substring(0,start) + check;
            else           s = check;
        }
        return(s);
    }

// - 時間データの設定 ------------------------------------------
    int setTime( String s){

        // Reads the clock afresh on each call, so two calls for one string can see different
        // times.
        currentDate = new Date();
        int t = 0;
        // The comparison is by reference, so s must be one of these same literals, as every call
        // in this class passes; Java interns string literals, so they match. Any other value
        // returns 0.
        if ( s == "minute" )
        {   formatter.applyPattern("m");  // 分表示
            // Pattern "m" gives the minute unpadded, 0 to 59.
            try { m = Integer.parseInt(formatter.format(currentDate)); }
            catch (NumberFormatException n){ m = 10; }
            t = m; }
        else if ( s == "hour" )
        {formatter.applyPattern("H");     // 時表示
            try { H = Integer.parseInt(formatter.format(currentDate)); }
            catch (NumberFormatException n){ H = 10; }
            t = H; }
        else if ( s == "day" )
        {   formatter.applyPattern("d");  // 日表示
            try { d = Integer.parseInt(formatter.format(currentDate)); }
            catch (NumberFormatException n){ d = 1; }
            t = d; }
        else if ( s == "month" )
        {   formatter.applyPattern("M");  // 月表示
            try { M = Integer.parseInt(formatter.format(currentDate)); }
            catch (NumberFormatException n){ M = 1; }
            t = M; }
        else if ( s == "year" )
        {   formatter.applyPattern("yy");  // 年表示
            try { y = Integer.parseInt(formatter.format(currentDate)); }
            catch (NumberFormatException n){ y = 1; }
            // The two-digit "yy" year is mapped to 2000 through 2099.
            t = 2000+y; }
        // Clears the field so no Date is held between calls.
        currentDate = null;
        return (t);
    }

// - テキストパネルを設定 ----------------------------------------
    void takaTextPanel(boolean b) {
        // In transparent mode, each panel gets the version cut from the frame now on screen,
        // frameIndex. Only rows for existing choices are touched.
        if (b) {
            label0.setImage(panel0Image[frameIndex],0,0);
            if (selectNumber > 0) label1.setImage(panel1Image[frameIndex],0,0);
            if (selectNumber > 1) label2.setImage(panel2Image[frameIndex],0,0);
            if (selectNumber > 2) label3.setImage(panel3Image[frameIndex],0,0); }
        // Repaints run in both modes, so text set by setText appears even when the panels are
        // opaque.
        label0.repaint();
        if (selectNumber > 0) label1.repaint();
        if (selectNumber > 1) label2.repaint();
        if (selectNumber > 2) label3.repaint();
    }

    //1つ目の引数からのパラメータを取得、2つ目はデフォルトの値
    public String getParameter(String key, String def) {
        // With isStandalone false, this calls the one-argument Applet.getParameter and returns def
        // when the page lacks the key, so callers passing "" never see null.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }

    //アプレットの作者や版などの情報を返す
    public String getAppletInfo() {
        return "Applet Information";
    }

    //アプレットが開発者のために用意しているパラメータの情報を返す
    public String[][] getParameterInfo() {
        // Lists the parameter names a page may set, each typed as a String with an empty
        // description; scene keys follow the two-digit pattern used by the lookups above.
        java.lang.String[][] pinfo =
        {
            {"PictNumber", "String", ""},
            {"Pict0", "String", ""},
            {"Pict0X", "String", ""},
            {"Pict0Y", "String", ""},
            {"Pict1", "String", ""},
            {"Pict1X", "String", ""},
            {"Pict1Y", "String", ""},
            {"Pict2", "String", ""},
            {"Pict2X", "String", ""},
            {"Pict2Y", "String", ""},
            {"Pict3", "String", ""},
            {"Pict3X", "String", ""},
            {"Pict3Y", "String", ""},
            {"Pict4", "String", ""},
            {"Pict4X", "String", ""},
            {"Pict4Y", "String", ""},
            {"Pict5", "String", ""},
            {"Pict5X", "String", ""},
            {"Pict5Y", "String", ""},
            {"Pict6", "String", ""},
            {"Pict6X", "String", ""},
            {"Pict6Y", "String", ""},
            {"Pict7", "String", ""},
            {"Pict7X", "String", ""},
            {"Pict7Y", "String", ""},
            {"BackGroundPict", "String", ""},
            {"BackGroundColor", "String", ""},
            {"TextFontColor", "String", ""},
            {"TextPanelColor", "String", ""},
            {"TextPanelAlign", "String", ""},
            {"ThreadNumber", "String", ""},
            {"ThreadTime", "String", ""},

            {"Scene00", "String", ""},
            {"Scene01", "String", ""},
            {"Scene02", "String", ""},
            {"Scene03", "String", ""},
            {"Scene04", "String", ""},
            {"Scene05", "String", ""},
            {"Scene06", "String", ""},
            {"Scene07", "String", ""},

            {"00TALK0", "String", ""},
            {"00TALK1", "String", ""},
            {"00TALK2", "String", ""},
            {"00TALK3", "String", ""},
            {"00TALK4", "String", ""},
            {"00TALK5", "String", ""},
            {"00TALK6", "String", ""},

            {"01TALK0", "String", ""},
            {"01TALK1", "String", ""},
            {"01TALK2", "String", ""},
            {"01TALK3", "String", ""},
            {"01TALK4", "String", ""},
            {"01TALK5", "String", ""},
            {"01TALK6", "String", ""},

            {"02TALK0", "String", ""},
            {"02TALK1", "String", ""},
            {"02TALK2", "String", ""},
            {"02TALK3", "String", ""},
            {"02TALK4", "String", ""},
            {"02TALK5", "String", ""},
            {"02TALK6", "String", ""},

            {"03TALK0", "String", ""},
            {"03TALK1", "String", ""},
            {"03TALK2", "String", ""},
            {"03TALK3", "String", ""},
            {"03TALK4", "String", ""},
            {"03TALK5", "String", ""},
            {"03TALK6", "String", ""},

            {"04TALK0", "String", ""},
            {"04TALK1", "String", ""},
            {"04TALK2", "String", ""},
            {"04TALK3", "String", ""},
            {"04TALK4", "String", ""},
            {"04TALK5", "String", ""},
            {"04TALK6", "String", ""},

            {"05TALK0", "String", ""},
            {"05TALK1", "String", ""},
            {"05TALK2", "String", ""},
            {"05TALK3", "String", ""},
            {"05TALK4", "String", ""},
            {"05TALK5", "String", ""},
            {"05TALK6", "String", ""},

            {"06TALK0", "String", ""},
            {"06TALK1", "String", ""},
            {"06TALK2", "String", ""},
            {"06TALK3", "String", ""},
            {"06TALK4", "String", ""},
            {"06TALK5", "String", ""},
            {"06TALK6", "String", ""},

            {"07TALK0", "String", ""},
            {"07TALK1", "String", ""},
            {"07TALK2", "String", ""},
            {"07TALK3", "String", ""},
            {"07TALK4", "String", ""},
            {"07TALK5", "String", ""},
            {"07TALK6", "String", ""},

            {"AISA00", "String", ""},
            {"AISA01", "String", ""},
            {"AISA02", "String", ""},
            {"AISA03", "String", ""},
            {"AISA04", "String", ""},
            {"AISA05", "String", ""},

            {"00SELECT", "String", ""},
            {"01SELECT", "String", ""},
            {"02SELECT", "String", ""},
            {"03SELECT", "String", ""},
            {"04SELECT", "String", ""},
            {"05SELECT", "String", ""},
            {"06SELECT", "String", ""},
            {"07SELECT", "String", ""},

            {"00GOTO0", "String", ""},
            {"00GOTO1", "String", ""},
            {"00GOTO2", "String", ""},
            {"00GOTO3", "String", ""},

            {"01GOTO0", "String", ""},
            {"01GOTO1", "String", ""},
            {"01GOTO2", "String", ""},
            {"01GOTO3", "String", ""},

            {"02GOTO0", "String", ""},
            {"02GOTO1", "String", ""},
            {"02GOTO2", "String", ""},
            {"02GOTO3", "String", ""},

            {"03GOTO0", "String", ""},
            {"03GOTO1", "String", ""},
            {"03GOTO2", "String", ""},
            {"03GOTO3", "String", ""},

            {"04GOTO0", "String", ""},
            {"04GOTO1", "String", ""},
            {"04GOTO2", "String", ""},
            {"04GOTO3", "String", ""},

            {"05GOTO0", "String", ""},
            {"05GOTO1", "String", ""},
            {"05GOTO2", "String", ""},
            {"05GOTO3", "String", ""},

            {"06GOTO0", "String", ""},
            {"06GOTO1", "String", ""},
            {"06GOTO2", "String", ""},
            {"06GOTO3", "String", ""},

            {"07GOTO0", "String", ""},
            {"07GOTO1", "String", ""},
            {"07GOTO2", "String", ""},
            {"07GOTO3", "String", ""}
        };
        return pinfo;
    }
    /**
     * Created in init and used only there to wait for the pictures and the background.
     */
    MediaTracker tracker;
    /**
     * Set at the top of run to the running thread, and compared with takaThread on each pass.
     */
    Thread me = null;
}
