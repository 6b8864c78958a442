/*
 * The answer of an e-mail search: the ConfirmState of the certification and the addresses found,
 * which start as an empty list.
 */
package com.mivolia.chulgabang.entity.user;

import com.mivolia.chulgabang.entity.user.certify.UserCertify;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchEmailsResult {
    private UserCertify.ConfirmState confirmState;
    private List<Email> emails = new ArrayList<>();
}
