package net.jalvovia.response;

/**
 * The SDK's remote configuration model, handed to the analytics trackers as they are built.
 * Nothing in it is read here.
 */
public class Config {
}
