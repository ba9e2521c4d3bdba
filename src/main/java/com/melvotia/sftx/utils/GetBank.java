/*
 * Validates card numbers with the Luhn checksum and names the issuing bank by matching the start
 * of the number against a fixed prefix table.
 */
package com.melvotia.sftx.utils;

/**
 * 银行卡校验及根据卡号识别银行
 */
public class GetBank {

    /**
     * 卡号前缀（BIN）与银行名称
     */
    private static final String[][] BIN_TABLE = {
            {"622202", "中国工商银行"},
            {"622208", "中国工商银行"},
            {"621226", "中国工商银行"},
            {"622848", "中国农业银行"},
            {"622845", "中国农业银行"},
            {"621700", "中国建设银行"},
            {"622700", "中国建设银行"},
            {"436742", "中国建设银行"},
            {"621661", "中国银行"},
            {"601382", "中国银行"},
            {"622588", "招商银行"},
            {"621483", "招商银行"},
            {"622260", "交通银行"},
            {"622262", "交通银行"},
            {"621799", "中国邮政储蓄银行"},
            {"622188", "中国邮政储蓄银行"},
    };

    private GetBank() {
    }

    /**
     * Luhn 校验银行卡号
     */
    public static boolean checkBankCard(String cardId) {
        // Rejects null, fewer than two characters, and any non-digit such as a space or dash.
        if (cardId == null || cardId.length() < 2 || !cardId.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the last digit, doubling every second digit from the right and subtracting 9
        // when the result exceeds 9. For example, 79927398713 sums to 70, so it passes.
        for (int i = cardId.length() - 1; i >= 0; i--) {
            int n = cardId.charAt(i) - '0';
            if (doubleIt) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * 根据卡号前缀得到银行名称，未知时返回 ""
     */
    public static String getname(String cardId) {
        if (cardId == null) {
            return "";
        }
        // Prefixes are tried in table order and the first match wins; only the prefix is compared,
        // not the length or checksum.
        for (String[] bin : BIN_TABLE) {
            if (cardId.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "";
    }
}
