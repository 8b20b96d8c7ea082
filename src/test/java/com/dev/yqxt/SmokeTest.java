package com.dev.yqxt;

import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest extends AppTest {
    @Test
    public void logsIn() {
        login();
        assertEquals(USER_ID, CacheBean.getClient().getUserId());
    }
}
