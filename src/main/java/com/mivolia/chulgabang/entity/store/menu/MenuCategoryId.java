/*
 * Wraps a menu category's seq, with an empty and a one-argument Lombok constructor.
 */
package com.mivolia.chulgabang.entity.store.menu;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MenuCategoryId {
    private Long seq;
}
