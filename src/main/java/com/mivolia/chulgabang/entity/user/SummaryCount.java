/*
 * Holds coupon, order and review counts plus a point sum, all zero by default.
 */
package com.mivolia.chulgabang.entity.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SummaryCount {
  private int couponCount;
  private int orderCount;
  private int orderReviewCount;
  private int pointSum;
}
