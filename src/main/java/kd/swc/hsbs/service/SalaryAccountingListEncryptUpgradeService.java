/*
 * Encrypts the calculation result of each calculation-person row not yet flagged as encrypted and
 * writes them all back in one batch update that also sets the flag. Rows are read first and
 * encrypted in memory, then updated inside a transaction, so a failure while encrypting leaves the
 * table unchanged.
 */
package kd.swc.hsbs.service;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 核算列表数据加密升级：核算名单中未加密的核算结果加密后写回，并标记为已加密；已加密的数据不再处理。
 * 密钥取自设置 swc.encrypt.key。
 */
public class SalaryAccountingListEncryptUpgradeService {

    private static final DBRoute ROUTE = new DBRoute("swc");

    public void afterExecuteSqlWithResult(String dbType, String ver, String userId, String region) {
        // Rows whose flag is null are included as well, since the <> test alone is not true for
        // null in SQL.
        List<Object[]> rows = SWCDbUtil.query(ROUTE, "SELECT FID, FCALRESULT FROM T_HSAS_CALPERSON WHERE FISENCRYPT <> ? OR FISENCRYPT IS NULL",
            new Object[] {"1"}, (ResultSet rs) -> {
                List<Object[]> list = new ArrayList<>(16);
                while (rs.next()) {
                    list.add(new Object[] {rs.getLong("FID"), rs.getString("FCALRESULT")});
                }
                return list;
            });
        if (rows.isEmpty()) {
            return;
        }
        List<Object[]> params = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            // Parameter order matches the UPDATE placeholders: result, flag, id; a null result
            // stays null but is still flagged.
            params.add(new Object[] {row[1] == null ? null : encrypt((String) row[1]), "1", row[0]});
        }
        try (TXHandle tx = TX.required()) {
            SWCDbUtil.executeBatch(ROUTE, "UPDATE T_HSAS_CALPERSON SET FCALRESULT = ?, FISENCRYPT = ? WHERE FID = ?", params);
        }
    }

    static String encrypt(String value) {
        try {
            // The result is stored as Base64 text of the AES cipher bytes.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        // A missing or empty setting throws IllegalStateException, which encrypt does not catch,
        // so the upgrade stops before any update.
        String setting = System.getProperty("swc.encrypt.key");
        if (setting == null || setting.isEmpty()) {
            throw new IllegalStateException("The setting swc.encrypt.key is missing");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(setting.getBytes(StandardCharsets.UTF_8));
        // The key is the first 16 bytes of the setting's SHA-256 digest, giving an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
