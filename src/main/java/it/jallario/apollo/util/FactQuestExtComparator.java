/*
 * Orders FactQuestExt items by prog, then by the question's ordinamento; if either prog is 0, it
 * compares ordinamento alone.
 */
package it.jallario.apollo.util;

import it.jallario.apollo.domain.FactQuestExt;

import java.util.Comparator;

public class FactQuestExtComparator implements Comparator<FactQuestExt> {

    @Override
    public int compare(FactQuestExt aaFirst, FactQuestExt aaSecond) {
        // Starts at 1 so the case where first prog is greater falls through; for example, prog 5
        // vs 2 gives 1, 2 vs 5 gives -1, and 3 vs 3 compares ordinamento.
        int rtval = 1;
        if (aaFirst.getProg() == 0 ||  aaSecond.getProg() == 0){
            rtval = Integer.compare(aaFirst.getDomanda().getOrdinamento(), aaSecond.getDomanda().getOrdinamento());
        }
        else{
            if (aaFirst.getProg() <= aaSecond.getProg())
            {
                if (aaFirst.getProg() < aaSecond.getProg())
                {
                    rtval = -1;
                }
                else
                {
                    rtval = Integer.compare(aaFirst.getDomanda().getOrdinamento(), aaSecond.getDomanda().getOrdinamento());
                }
            }
        }
        return rtval;
    }

}
