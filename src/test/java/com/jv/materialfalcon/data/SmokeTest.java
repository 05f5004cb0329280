package com.jv.materialfalcon.data;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.model.Account;
import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest extends AppTestCase {
    @Test
    public void logsIn() {
        Account account = login("alice");
        assertEquals("alice", account.getUser().getScreenName());
    }
}
