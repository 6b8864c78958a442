/*
 * Wraps a list of maps from string keys to lists of option pairs; the all-args constructor is its
 * only constructor.
 */
package com.mivolia.chulgabang.entity.store.menu;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@ToString
public class MenuItemOptionPairs {
    private List<Map<String, List<MenuItemOptionPair>>> pairs;
}
