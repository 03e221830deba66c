/*
 * Wraps a java.security MD5 digest that is fed bytes or UTF-8 text and read out as a 32-character
 * lower-case hex string, reusing its output buffers between calls.
 */
package com.alvinex.backgrounddownload;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MD5
{
    MessageDigest m_MD5;
    byte[] m_Bytes = new byte[16];
    StringBuilder m_Builder = new StringBuilder(32);

    MD5() throws NoSuchAlgorithmException
    {
        m_MD5 = MessageDigest.getInstance("MD5");
    }

    void reset()
    {
        m_MD5.reset();
    }

    void update(byte[] buffer, int offset, int length)
    {
        m_MD5.update(buffer, offset, length);
    }

    void update(String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        update(bytes, 0, bytes.length);
    }

    String toHexString()
    {
        try
        {
            m_Builder.setLength(0);
            // digest also resets the hash, so the next update starts a new one.
            m_MD5.digest(m_Bytes, 0, m_Bytes.length);
            for (byte b : m_Bytes)
            {
                // Each byte gives two digits, high nibble first: 0xAB gives 'a' then 'b'; the
                // masks undo sign extension of negative bytes.
                m_Builder.append(toHexChar((b>>4)&0x0f));
                m_Builder.append(toHexChar(b&0x0f));
            }
            return m_Builder.toString();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            return "";
        }
    }

    static char toHexChar(int b)
    {
        // Values 0-9 map to '0'-'9' and 10-15 to 'a'-'f'.
        return (char) (b < 10 ? ('0' + b) : ((b - 10) + 'a'));
    }
}
