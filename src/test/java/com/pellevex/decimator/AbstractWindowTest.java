package com.pellevex.decimator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

/**
 * The window the tests of a class share, one after the other: started against the card stand-in
 * before them, ready once the first sweep is drawn, and closed after them.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class AbstractWindowTest {

    protected WindowFixture _window;

    @BeforeAll
    protected void startWindow() throws Exception {
        _window = new WindowFixture().startAndAwaitFirstTrace();
    }

    @AfterAll
    protected void closeWindow() throws Exception {
        _window.close();
    }
}
