package unnamed;

public final class InfoText {

  /**
   * Builds a new array on every call. Index 0 is the key help and index 1 is the contact text.
   */
  public static String[] getInfoStrings() {
    return new String[] { 
      "人物移动：6键 / 4键\r\n普通攻击：5键 \r\n飞行道具必杀：7键\r\n乱舞必杀：8键\r\n超必杀：9键\r\n爆气：0键\r\n前冲和回避：44或66\r\n跳跃：1键/2键/3键\r\n跳跃攻击：跳跃中5键", 
      "发行公司：示例发行商\r\n公司邮箱:support@publisher.example\r\n开发公司：示例开发商\r\n客服电话：000-00000000" };
  }
}
