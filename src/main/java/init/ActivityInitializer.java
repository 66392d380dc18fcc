package init;

/**
 * Made by UserListActivity's constructor. Nothing in this build needs setting up before a screen's
 * onCreate, so it holds nothing.
 */
public class ActivityInitializer {
}
