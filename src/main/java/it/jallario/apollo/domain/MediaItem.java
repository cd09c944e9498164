/*
 * Pairs one QuestType with a selected flag for a caller to toggle. It has no XML annotations, so
 * the serializer the sibling types use does not map it.
 */
package it.jallario.apollo.domain;

public class MediaItem {

    private QuestType quest;
    private boolean selected;

    public MediaItem(QuestType quest, boolean selectedValue) {
        this.quest = quest;
        this.selected = selectedValue;
    }

    public QuestType getQuest() {
        return quest;
    }

    public void setQuest(QuestType quest) {
        this.quest = quest;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }



}
