// Stand-in for Forge's TagsUpdatedEvent (not the real class): posted when tags reload.
package net.minecraftforge.event;

public class TagsUpdatedEvent {
}
