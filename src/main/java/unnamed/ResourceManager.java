package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResourceManager {

  /**
   * One pool per sprite kind, indexed by kind, so a kind must stay below 200.
   */
  private static Actor2[][] spritePool = new Actor2[200][];

  /**
   * Rebuilt by compactActive and sorted by drawOrder, highest first. Only the first activeCount
   * entries are valid.
   */
  public static Actor2[] activeSprites = new Actor2[50];

  /**
   * Every sprite handed out by fetchFromPool, at most 50 at once. A slot is freed only when
   * compactActive finds its sprite no longer in use.
   */
  public static Actor2[] fetchedSprites = new Actor2[50];

  public static int activeCount;

  /**
   * createSprite and clearAllResources refer to entries by index, so new paths must go at the end
   * and existing ones must not be reordered.
   */
  public static final String[] resourcePaths = {
    "/Animation/Item_01.png",
    "/Animation/Item_04.png",
    "/Animation/Act_01.png",
    "/Animation/Act_01.anim",
    "/Animation/Act_02.png",
    "/Animation/Act_02.anim",
    "/Animation/Act_03.png",
    "/Animation/Act_03.anim",
    "/Animation/Act_04.png",
    "/Animation/Act_04.anim",
    "/Animation/Act_08.anim",
    "/Animation/Act_09.anim",
    "/Image/B_01.png",
    "/Animation/Item_02.png",
    "/Animation/Item_03.png",                       
    "/Animation/UI.anim",
    "/Image/biaotidazi.png",
    "/Image/queding_fanhui.png",
    "/Image/renwu_xiaozi.png",                   
    "/Image/shuzi.png",
    "/Image/sm_touxiang.png",
    "/Image/tiaozhan.png",
    "/Image/load.png",
    "/Image/renming.png",
    "/Image/rouxiang_biankuang.png",
    "/Image/shengbai.png",
    "/Image/zhucaidan_wenzi.png",
    "/Animation/Act_05.png",
    "/Animation/Act_05.anim",
    "/Animation/Act_06.png",
    "/Animation/Act_06.anim",
    "/Animation/Act_07.png",
    "/Animation/Act_07.anim",
    "/Image/jushu.png",
    "/Image/zhandoukaishi.png",
    "/Animation/Act_08.png",
    "/Animation/Act_10.anim",
    "/Image/lianjishuzi.png",
    "/Image/lianji.png",
    "/Image/renzhan.png",
    "/Image/jieju.png",
    "/Image/youjiancaidan.png",
    "/Image/fengmian.png",
    "/Animation/Item_05.png",
    "/Animation/Act_11.anim",
    "/Animation/Act_09.png",
    "/Animation/Act_12.anim",
    "/Animation/feng_mian.png",
    "/Animation/fengmian_shanguang.png",
    "/Animation/feng_mian.anim",
    "/Image/piantou_touxiang.png",
    "/Image/touxiang_kuang.png",
    "/Image/LOGO.png",
    "/Image/anjiantishi.png",
    "/Image/huoyan.png",
    "/Image/huoyanshuzi.png",
    "/Image/keys.png",
    "/Animation/guan_yu.png",
    "/Animation/guan_yu_dao.png",
    "/Animation/dao_guang2.png",
    "/Animation/te_xiao1_2.png",
    "/Animation/guan_yu.anim",
    "/Animation/te_xiao1_3.png",
    "/Animation/te_xiao1_1.anim",
    "/Animation/cj_cbp_q.png",
    "/Animation/cj_cbp_q.anim",
    "/Image/te_xiao_dz.png",
    "/Animation/te_xiao1_g1.png",
    "/Animation/te_xiao1_g1.anim",
    "/Animation/te_xiao_bao1.png",
    "/Animation/te_xiao_bao1.anim",
    "/Animation/cj_ly_h.png",
    "/Animation/cj_ly_h.anim",
    "/Background/cj_ly_t.png",
    "/Animation/cao_cao.png",
    "/Animation/cao_cao_jian.png",
    "/Animation/jian_guang2.png",
    "/Animation/cao_cao.anim",
    "/Animation/cc_texiao.png",
    "/Animation/cc_texiao.anim",
    "/Animation/cj_xdhg_d.png",
    "/Animation/cj_xdhg_d.anim",
    "/Animation/lv_bu.png",
    "/Animation/lv_bu_ji.png",
    "/Animation/ji_guang2.png",

    "/Animation/lv_bu.anim",
    "/Animation/zihuotexiao.png",
    "/Animation/zihuotexiao.anim",
    "/Animation/cj_cb_0.png",
    "/Animation/cj_cb_0.anim",
    "/Animation/zhu_ge_liang.png",
    "/Animation/zhu_ge_liang_shan.png",
    "/Animation/shan_guang2.png",
    "/Animation/zhu_ge_liang.anim",
    "/Animation/zgl_bo.anim",
    "/Animation/zgl_shandian.png",
    "/Animation/zgl_shandian.anim",
    "/Animation/diao_chan.png",
    "/Animation/diao_chan_dao.png",
    "/Animation/dao_guangdc.png",
    "/Animation/diao_chan.anim",
    "/Animation/dc_bo.png",
    "/Animation/dc_bo.anim",
    "/Animation/zhao_yu.png",
    "/Animation/zhao_yu_dao.png",
    "/Animation/zhao_yu_tx.png",
    "/Animation/zhao_yu.anim",
    "/Animation/te_xiao1_zhaoyu1.anim",
    "/Image/ui_xie.png",
    "/Image/ui_jishi.png",
    "/Image/darenming.png",

    "/Image/ui_xietiao.png",
    "/Image/ui_xietiaodiaoxie.png",
    "/Image/ui_sidou.png",
    "/Image/ui_lan.png",
    "/Image/ui_nuqitiao.png",
    "/Image/ui_nuqi1.png",
    "/Image/ui_nuqi2.png",
    "/Image/ui_shuzi.png",
    "/Image/lianjishuzi1.png",
    "/Image/lianjishuzi2.png",
    "/Image/ui_nu.png",
    "/Animation/zhan.png",
    "/Animation/zhan.anim",
    "/Image/kaishi.png",
    "/Image/t_diaochan.png",
    "/Image/t_caocao.png",
    "/Image/t_guanyu.png",
    "/Image/t_zhaoyun.png",
    "/Image/t_lvbu.png", 
    "/Image/t_zgl.png",
    "/Image/ccm.png",
    "/Image/dcm.png",
    "/Image/zym.png",
    "/Image/lbm.png",
    "/Image/gym.png",
    "/Image/zglm.png",
    "/Image/ditu.png", 
    "/Image/yinying.png",
    "/Image/xie.png",
    "/Image/xie3.png",
    "/Image/cc.png",
    "/Image/dc.png",
    "/Image/gy.png",
    "/Image/lb.png",
    "/Image/zgl.png",
    "/Image/zy.png",

    "/Image/cebiandi.png",
    "/Image/cebiantiao.png",
    "/Image/kaishicaidan.png",
    "/Image/shezhijiantou.png",
    "/Image/kaishicaidanzi.png",
    "/Image/zhantingcaidan.png",
    "/Image/caidanlanzi.png",
    "/Image/caidanweixuanzhong.png",
    "/Image/caidanzi.png",
    "/Image/mobi.png",
    "/Image/hongquan.png",
    "/Image/juqing1.png",
    "/Image/juqing2.png",
    "/Animation/loading1.png",
    "/Animation/loading2.png",
    "/Animation/loading3.png",
    "/Animation/LD.anim",
    "/Image/duihuakuang.png",
    "/Image/duihuakuangzi.png",
    
    
    "/Animation/cao_cao_0.png",
    "/Animation/diao_chan_0.png",
    "/Animation/guan_yu_0.png",
    "/Animation/lv_bu_0.png",
    "/Animation/zhao_yu_0.png",
    "/Animation/zhu_ge_liang_0.png",
    "/Animation/FM001.png",
    "/Animation/FN002.png",
    "/Animation/FM.anim",
    "/Animation/huo.png",
    "/Animation/dui.png",
    "/Animation/vs.anim",
    "/Animation/t_gx.png",
    "/Animation/t_gx.anim",
    "/Image/lianjishuzida.png",
    "/Image/lianjishuzixiao.png",
    "/Animation/movie.anim",
    "/Animation/ui_nuhuo.png",
    "/Animation/ui_nu.anim",
  "/Image/loading.png",
    "/Image/kuang.png",
  "/Image/touxiang.png",
  "/Image/wenzi.png"

  };

  /**
   * resourceCache and resourceLoaded run parallel to resourcePaths, one slot per path.
   */
  public static Object[] resourceCache = new Object[resourcePaths.length];

  public static boolean[] resourceLoaded = new boolean[resourcePaths.length];

  static {
    // Every entry starts as loadable. loadResource sets a flag to false after a failed load, and
    // nothing here sets it back.
    for( int i = 0; i < resourceLoaded.length; ++i )
      resourceLoaded[i] = true;
  }

  /**
   * Only the pool for kind itself is built, because the loop runs once. If that pool already
   * exists the call does nothing and num is ignored.
   */
  public static void fillPool(int kind, int num)
  {
    for( int i = kind; i < kind + 1; ++i )
    {
      if (spritePool[i] != null)
        continue;

      spritePool[i] = new Actor2[num];

      for( int j = 0; j < spritePool[i].length; ++j )
      {
        Actor2 sprite;
        if ((sprite = createSprite(kind)) == null)
        {
          // A single failed createSprite leaves the kind with no pool, and the sprites already
          // built for it are dropped.
          spritePool[i] = null;
          break;
        }

        spritePool[i][j] = sprite;
      }
    }
  }

  public static void reset()
  {
    for( int i = 0; i < activeSprites.length; ++i )
    {
      activeSprites[i] = null;
      fetchedSprites[i] = null;
    }

    // Replaces all pools without calling release on their sprites.
    spritePool = null;
    spritePool = new Actor2[200][];
  }

  public static void releasePool()
  {
    try
    {
      // Releases each pooled sprite but keeps the per-kind arrays. fillPool therefore skips those
      // kinds until reset replaces the pool.
      for( int i = 0; i < spritePool.length; ++i )
      {
        for( int j = 0; spritePool[i] != null && j < spritePool[i].length; ++j )
          if (spritePool[i][j] != null)
          {
            spritePool[i][j].release();
            spritePool[i][j] = null;
          }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      for( int i = 0; i < activeSprites.length; ++i ) {
        activeSprites[i] = null;
      }
      for( int i = 0; i < fetchedSprites.length; ++i ) {
        fetchedSprites[i] = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns a claimed and reset sprite of this kind, or null if the kind has no pool, every sprite
   * is in use, or fetchedSprites is full. It is not updated or drawn until the next compactActive.
   */
  public static Actor2 fetchFromPool(int kind)
  {
    Actor2 sprite = null;

    if (spritePool[kind] == null)
    {
      System.out.println("fetchFromPool err: " + kind);
      return null;
    }

    for( int i = 0; i < spritePool[kind].length; ++i )
    {
      if (spritePool[kind] == null)
        continue;

      if (spritePool[kind][i] == null)
        continue;

      if (!spritePool[kind][i].inUse)
      {
        // The sprite is registered before it is claimed, so a full fetchedSprites returns null and
        // the sprite stays free.
        for( int j = 0; j < fetchedSprites.length; ++j )
        {
          if (fetchedSprites[j] == null)
          {
            fetchedSprites[j] = spritePool[kind][i];
            break;
          }

          // Checked after the null test, so the last slot can still be used.
          if (j == fetchedSprites.length - 1)
            return null;
        }

        sprite = spritePool[kind][i];
        spritePool[kind][i].claim();
        break;
      }
    }

    if (sprite != null)
    {
      sprite.reset();
      return sprite;
    }

    System.out.println("fetchFromPool err: " + kind);

    return null;
  }

  /**
   * Meant to run once per frame before updateAll and drawAll, which rely on activeCount and the
   * sort order.
   */
  public static void compactActive()
  {
    for( int i = activeSprites.length - 1; i >= 0; --i ) {
      activeSprites[i] = null;
    }
    activeCount = 0;

    for( int i = 0; i < fetchedSprites.length; ++i )
    {
      if (fetchedSprites[i] != null)
      {
        // Sprites that are no longer in use lose their fetchedSprites slot here, which makes room
        // for fetchFromPool.
        if (fetchedSprites[i].inUse)
          activeSprites[activeCount++] = fetchedSprites[i];
        else {
          fetchedSprites[i] = null;
        }
      }
    }
    if (activeCount > 0)
      sortByPriority(activeSprites, 0, activeCount - 1);
  }

  // quicksort, highest drawOrder first
  private static void sortByPriority(Actor2[] sprites, int start, int end)
  {
    // Equal drawOrder values may swap places from one call to the next, because this sort is not
    // stable. It needs start <= end and no null entries in that range.
    int i = start; int j = end;

    Actor2 temp = null;

    byte pivot = sprites[(start + end) / 2].drawOrder;
    while (true) {
      if ((sprites[i].drawOrder > pivot) && (i < end)) {
        i++;
        continue;
      }
      for (; (sprites[j].drawOrder < pivot) &&
        (j > start); j--);
      if (i <= j) {
        temp = sprites[i];
        sprites[i] = sprites[j];
        sprites[j] = temp;
        i++;
        j--;
      }
      if (i > j) {
        if (start < j) {
          sortByPriority(sprites, start, j);
        }
        if (end > i) {
          sortByPriority(sprites, i, end);
        }
        return;
      }
    }
  }

  /**
   * Walks from the end, so the lowest drawOrder goes first.
   */
  public static void updateAll() {
    for( int i = activeCount - 1; i >= 0; --i )
    {
      // shake runs for every sprite, even while hit stop holds it.
      activeSprites[i].shake();

     
      // A held sprite skips tick and updateState only while hitStopFrames is above 0.
      if (isHitStopOver() || !isHeldByHitStop(activeSprites[i].typeId))
      {
        activeSprites[i].tick();
        activeSprites[i].updateState();
      }
    }
    // Advances once per frame, after all sprites.
    tickHitStop();
  }

  /**
   * Walks from the end, so higher drawOrder is drawn later and ends up on top. For example,
   * drawOrders 9, 5, 2 are drawn as 2, 5, 9.
   */
  public static void drawAll(Renderer r, Graphics g) {
    for( int i = activeCount - 1; i >= 0; --i ) {
      activeSprites[i].render(r, g);
    }
  }

  /**
   * Each array lists resourcePaths indices. For example {2, 0, 3} is Act_01.png, Item_01.png and
   * Act_01.anim. A type with no case returns null.
   */
  private static Actor2 createSprite(int type)
  {
    Actor2 sprite = null;
    switch (type)
    {
    case 0:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 2, 0, 3 })) {
        sprite.typeId = 0;
      }
      else
        return null;

      break;
    case 1:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 4, 0, 5 })) {
        sprite.typeId = 1;
      }
      else
        return null;

      break;
    case 2:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 6, 0, 7 })) {
        sprite.typeId = 2;
      }
      else
        return null;

      break;
    case 3:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 8, 0, 9 })) {
        sprite.typeId = 3;
      }
      else
        return null;

      break;
    case 4:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 27, 0, 28 })) {
        sprite.typeId = 4;
      }
      else
        return null;

      break;
    case 5:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 29, 0, 30 })) {
        sprite.typeId = 5;
      }
      else
        return null;

      
      break;
    case 6:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 31, 0, 32 })) {
        sprite.typeId = 6;
      }
      else
        return null;

      break;
    case 10:
      sprite = new Enemy();
      if (sprite.loadImages(new int[] { 60, 62, 63 })) {
        sprite.typeId = 10;
      }
      else
        return null;


      break;
    case 11:
      sprite = new Enemy();
      if (sprite.loadImages(new int[] { 60, 62, 63 })) {
        sprite.typeId = 11;
      }
      else
        return null;


      break;
    case 12:
      sprite = new Enemy();
      if (sprite.loadImages(new int[] { 60, 62, 63 })) {
        sprite.typeId = 12;
      }
      else
        return null;


      break;
    case 13:
      sprite = new Enemy();
      if (sprite.loadImages(new int[] { 1, 11 })) {
        sprite.typeId = 13;
      }
      else {
        return null;
      }
      break;
    case 26:
      sprite = new Enemy();
      // This case ignores the result of loadImages and always returns the sprite.
      sprite.loadImages(new int[] { 43, 44 });
      
      sprite.typeId = 26;
      break;
    case 27:
      sprite = new Enemy();
      if (sprite.loadImages(new int[] { 45, 46 }))
      {
        sprite.typeId = 27;
      }else
        return null;
      break;
    case 28:
      sprite = new Fighter();
      // Only the first index depends on bonusUnlocked, for example 57 or 168. Sprites already in a
      // pool keep what they loaded.
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 168 : 57, 
          58, 
          59, 
          60, 
          61 }))
          sprite.typeId = 28;
        else
          return null;

      break;
    case 29:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 166 : 74, 
          75, 
          76, 
          60, 
          77 })) {
        sprite.typeId = 29;
      }
      else
        return null;

      break;
    case 30:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 169 : 82, 
          83, 
          84, 
          60, 
          85 })) {
        sprite.typeId = 30;
      }
      else
        return null;

      break;
    case 31:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 171 : 90, 
          91, 
          92, 
          60, 
          93 })) {
        sprite.typeId = 31;
      }
      else
        return null; 
      break;
    case 32:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 167 : 97, 
          98, 
          99, 
          60, 
          100 })) {
        sprite.typeId = 32;
      }
      else
        return null;

      break;
    case 33:
      sprite = new Fighter();
      if (sprite.loadImages(new int[] { 
          MainCanvas.session.bonusUnlocked ? 170 : 103, 
          104, 
          105, 
          60, 
          106 })) {
        sprite.typeId = 33;
      }
      else
        return null;

      break;
      
      case 34:
        sprite = new Enemy();
        sprite.loadImages(new int[] {60, 62, 63 });
        
        sprite.typeId = 34;
        break;
      case 35:
        sprite = new Enemy();
        sprite.loadImages(new int[] {60, 62, 63 });
        
        sprite.typeId = 35;
        break;
      case 36:
        sprite = new Enemy();
        sprite.loadImages(new int[] {64, 65 });
      
        sprite.typeId = 36;
        break; 
      case 37:
        sprite = new Enemy();
        sprite.loadImages(new int[] {67, 68});
        
        sprite.typeId = 37;
        break;
      case 38:
        sprite = new Enemy();
        sprite.loadImages(new int[] {60, 62, 63});
        
        sprite.typeId = 38;
        break;
      case 39:
        sprite = new Enemy();
        sprite.loadImages(new int[] {60, 62, 63});
        
        sprite.typeId = 39;
        break;
      case 40:
        sprite = new Enemy();
        sprite.loadImages(new int[] {69, 70});
       
        sprite.typeId = 40;
        break;
      case 41:
        sprite = new Enemy();
        sprite.loadImages(new int[] {71, 72});
       
        sprite.typeId = 36;
        break;
      case 42:
        sprite = new Enemy();
        sprite.loadImages(new int[] {78, 79});
      
        sprite.typeId = 42;
        break;
        
      case 43:
        sprite = new Enemy();
        sprite.loadImages(new int[] {80, 81});
        
        sprite.typeId = 43;
        break;
        
      case 44:
        sprite = new Enemy();
        sprite.loadImages(new int[] {86, 87});
        
        sprite.typeId = 44;
        break;
        
      case 45:
        sprite = new Enemy();
        sprite.loadImages(new int[] {88, 89});
        
        sprite.typeId = 45;
        break;
        
      case 46:
        sprite = new Enemy();
        sprite.loadImages(new int[] {88, 89});
        
        sprite.typeId = 46;
        break;
        
      case 47:
        sprite = new Enemy();
        sprite.loadImages(new int[] {92, 94});
        
        sprite.typeId = 47;
        break;
      case 48:
        sprite = new Enemy();
        sprite.loadImages(new int[] {95, 96});
        
        sprite.typeId = 48;
        break;
      case 49:
        sprite = new Enemy();
        sprite.loadImages(new int[] {101, 102});
        
        sprite.typeId = 49;
        break;
      case 50:
        sprite = new Enemy();
        sprite.loadImages(new int[] {105, 107});
        
        sprite.typeId = 50;
        break;
      case 51:
        sprite = new Enemy();
        if (sprite.loadImages(new int[] {60, 62, 63})) {
          sprite.typeId = 51;
        }
        else
          return null;


        break;
        case 52:
          sprite = new Enemy();
          sprite.loadImages(new int[] {122, 123 });
        
          sprite.typeId = 52;
          break;
    }

    // Runs after every creation that did not return early, so only sprites created afterwards see
    // the new flag.
    if (MainCanvas.session.stageReached == MainCanvas.session.stageTotal)
      MainCanvas.session.bonusUnlocked = true;

    return sprite;
  }

 
  public static final Object getResource(int index)
  {
    return loadResource(index, false);
  }

  /**
   * Returns the cached object, or loads and caches it on first use. Returns null for an
   * out-of-range index, a path that ends in neither png nor anim, or any entry that has failed
   * before. isDraw only adds a warning.
   */
  public static final Object loadResource(int index, boolean isDraw)
  {
    try
    {
      // An out-of-range index throws here and is caught, so the method returns null instead of
      // throwing.
      if (!resourceLoaded[index]) {
        return null;
      }
    }
    catch (Exception e) {
      System.out.println(e + ": " + index);return null;
    }

    if (resourceCache[index] == null)
    {
      if (isDraw)
      {
        System.out.println("warnning:should not load int draw!!ID: " + index);
      }

      String filename = resourcePaths[index];
      SpriteSet ani;
      if (filename.endsWith("png"))
      {
        resourceCache[index] = ResourceLoader.loadImage(filename);
      }
      else if (filename.endsWith("anim")) {
        ani = new SpriteSet();
        // Cached before load and cleared again if load throws.
        resourceCache[index] = ani;

        try
        {
          ani.load(filename);
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("read ani error: " + e + " " + filename);
          resourceCache[index] = null;
        }

      }

    }

    // Marks the entry as failed, so later calls return null without trying to load it again.
    if (resourceCache[index] == null) {
      resourceLoaded[index] = false;
    }

    return resourceCache[index];
  }

  private static void clearResource(int index)
  {
    resourceCache[index] = null;
  }

  public static final void clearAllResources()
  {
    for( int i = 0; i < resourceCache.length; ++i )
    {
      // Entries 16 and 22, /Image/biaotidazi.png and /Image/load.png, stay cached. Their load
      // flags are not touched.
      if ((i == 16) || (i == 22))
        continue;

      clearResource(i);
    }
  }

  private static int hitStopFrames;

  private static int hitStopRepeats;

  private static int hitStopIndex;

  private static boolean hitStopActive;

  /**
   * Each row is {frames, repeats}. With {3, 0}, held sprites freeze for 3 frames and then get one
   * free frame. With {3, 8} that 4-frame cycle runs 9 times, which is 36 frames, 27 of them
   * frozen.
   */
  public static final int[][] hitStopTable = {
    { 3, 0 }, 
    { 8, 0 }, 
    { 3, 8 }, 
    { 8, 0 }, 
    { 1, 0 }, 
    { 10, 0 }, 
    { 7, 0 }
  };

  /**
   * Replaces any hit stop already running. index must be 0 to 6.
   */
  public static void startHitStop(int index)
  {
    hitStopActive = true;
    hitStopIndex = index;
    hitStopFrames = hitStopTable[index][0];
    hitStopRepeats = hitStopTable[index][1];
  }

  public static boolean isHitStopOver()
  {
    return !hitStopActive || hitStopFrames == 0;
  }

  /**
   * Once hitStopFrames drops below 0, the row's frame count is reloaded while repeats remain;
   * otherwise the hit stop ends.
   */
  private static void tickHitStop()
  {
    if (!hitStopActive)
      return;
    --hitStopFrames;
    if (hitStopFrames >= 0)
      return;
    if (hitStopRepeats > 0) {
      hitStopFrames = hitStopTable[hitStopIndex][0];
      --hitStopRepeats;
    }
    else {
      hitStopActive = false;
    }
  }

  /**
   * Kinds 28 to 33 are held by every row and kind 51 by none. Every other kind is held only by row
   * 5.
   */
  private static boolean isHeldByHitStop(int kind)
  {
    switch (kind)
    {
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
      switch (hitStopIndex)
      {
      case 0:
      case 6: 
        return true;
      case 1:
        return true;
      case 2:
        return true;
      case 3:
        return true;
      case 4:
        return true;
      case 5:
        return true;
      }
      return false;
    case 51:
      return false;
    }
    switch (hitStopIndex)
    {
    case 5:
      return true;
    }
    return false;
  }
}
