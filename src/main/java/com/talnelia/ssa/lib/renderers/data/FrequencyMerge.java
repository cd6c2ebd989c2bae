/*
 * Reads frequency ranges from a file whose extension picks the parser, keeps them as read in
 * sourceRanges, then sorts them and merges overlapping ones into ranges. The constructor that
 * takes a file parses it and merges at once. With the no-argument constructor, a caller fills
 * sourceRanges and calls prepareRanges. A frequency offset is added to values as they are read.
 * setFrequencyOffset pushes a new offset into every source range and merges again. Each merge
 * clears refLevels; attenuation and title are not touched here.
 */
package com.talnelia.ssa.lib.renderers.data;

import com.talnelia.ssa.lib.utils.comparators.FrequencyMergeRangesComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class FrequencyMerge {
    /**
     * Only set by the file constructor; fileName() dereferences it.
     */
    private File _frequencyMergeFile;
    private long _frequencyOffset=0;
    /**
     * Ranges as read; prepareRanges sorts this list in place.
     */
    public final ArrayList<FrequencyMergeRange> sourceRanges=new ArrayList<FrequencyMergeRange>();
    /**
     * Merged, non-overlapping ranges, rebuilt by each prepareRanges call that has input.
     */
    public final ArrayList<FrequencyMergeRange> ranges=new ArrayList<FrequencyMergeRange>();
    public final ArrayList<Long> refLevels=new ArrayList<Long>();
    public final ArrayList<Long> attenuation=new ArrayList<Long>();
    public String title;

    public FrequencyMerge()
    {

    }

    /**
     * A null file leaves every list empty.
     */
    public FrequencyMerge(File frequencyMergeFile)
    {
         _frequencyMergeFile=frequencyMergeFile;
         if (_frequencyMergeFile != null)
         {
             parseFromFile(_frequencyMergeFile);
         }
    }

    /**
     * Each range stores its values relative to its own offset, so a new offset shifts what
     * getStart and getStop return. For example, a value read as 100 with offset 0 reads 110 after
     * setting 10. The merged list is then rebuilt with the new offset.
     */
    public void setFrequencyOffset(long offset)
    {
        _frequencyOffset=offset;
        for(int i=0;i<sourceRanges.size();i++)
        {
            FrequencyMergeRange range=sourceRanges.get(i);
            range.setFrequencyOffset(_frequencyOffset);
        }
        prepareRanges();
    }

    private void parseFromFile(File frequencyMergeFile)
    {
        // The extension match is case-sensitive. Any other extension parses nothing, and
        // prepareRanges then works on whatever sourceRanges already holds.
        String ext = FilenameUtils.getExtension(frequencyMergeFile.getPath());
        if(ext.contentEquals("fmf"))
        {
            parseFromFrequencyMergeFile(frequencyMergeFile);
        }
        else if(ext.contentEquals("mst")||ext.contentEquals("amst")||ext.contentEquals("tgp"))
        {
            parseFromSpectrumDataFile(frequencyMergeFile);
        }

        prepareRanges();
    }

    /**
     * Each line is "start-stop" in whole numbers, and lines that do not split into exactly two
     * parts are skipped. A part that is not a whole number ends the reading, keeping the ranges
     * read so far.
     */
    private void parseFromFrequencyMergeFile(File frequencyMergeFile)
    {
        String file= frequencyMergeFile.getPath();
        sourceRanges.clear();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null){
                // "100-200" splits into two parts. A negative number or an extra dash gives more
                // than two parts, so the line is skipped.
                String[] lowHighFreq=line.split("-");
                if(lowHighFreq.length==2) {
                    long startFreq=Long.parseLong(lowHighFreq[0]);
                    long stopFreq=Long.parseLong(lowHighFreq[1]);
                    FrequencyMergeRange mergeRange=new FrequencyMergeRange();
                    mergeRange.setFrequencyOffset(_frequencyOffset);
                    // The offset is added here and subtracted again inside the range, so each
                    // range keeps the raw file value.
                    mergeRange.setStart(_frequencyOffset + startFreq);
                    mergeRange.setStop(_frequencyOffset + stopFreq);
                    sourceRanges.add(mergeRange);
                }
            }
            // Close the input stream
            br.close();
        }
        catch (IOException | NumberFormatException e){
        }
        finally {
            // Closing fis here also covers the case where reading throws before br.close() runs.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    /**
     * Skips lines until one whose first comma-separated field is "RangeStart(MHz)". Each line
     * after it is read as a "start,stop" pair, until a "Frequency(MHz)" or "Start(MHz)" header
     * ends the section. I/O errors are ignored, and the ranges read so far are kept.
     */
    private void parseFromSpectrumDataFile(File frequencyMergeFile)
    {
        String file= frequencyMergeFile.getPath();
        sourceRanges.clear();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            boolean isFrequencyMerge = false;
            boolean endSection = false;
            while (((line = br.readLine()) != null) && !endSection) {
                if (!isFrequencyMerge) {
                    String param = getParamName(line);
                    if (param.contentEquals("RangeStart(MHz)")) {
                        isFrequencyMerge = true;
                    }
                } else {
                    String param = getParamName(line);
                    if (param.contentEquals("Frequency(MHz)") || param.contentEquals("Start(MHz)")) {
                        endSection = true;
                        // With endSection set, the loop condition still reads one more line before
                        // it stops.
                        continue;
                    }
                    FrequencyMergeRange mergeRange = new FrequencyMergeRange();
                    mergeRange.setFrequencyOffset(_frequencyOffset);
                    mergeRange.setStart(getLongValueFromString(line, 0) + _frequencyOffset);
                    mergeRange.setStop(getLongValueFromString(line, 1) + _frequencyOffset);
                    // The zero check sees values after the offset is added, so a missing value is
                    // dropped only when the offset is 0.
                    if (mergeRange.getStart() != 0 && mergeRange.getStop() != 0) {
                        sourceRanges.add(mergeRange);
                    }
                }
            }
            // Close the input stream
            br.close();
        }
        catch (IOException e){
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the first comma-separated field. A line with only commas splits into no tokens,
     * because trailing empty strings are removed, so the result is "".
     */
    private String getParamName(String line)
    {
        String[] token;
        String result ="";
        token = line.split(",");
        if (token.length != 0) {
            try {
                result=token[0];
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns 0 when the field is missing or is not a plain long. For example, "100,200" at index
     * 1 gives 200, while "100" or "100, 200" at index 1 gives 0.
     */
    private long getLongValueFromString(String line, int valIndex)
    {
        long result=0;
        String[] token;
        token = line.split(",");
        if (token.length != 0) {
            try {
                if(valIndex< token.length) {
                    result = Long.parseLong(token[valIndex]);
                }
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * After sorting, walks the list once and extends the current range while the next one starts
     * at or before its stop. Sorted [100-200, 150-300, 400-500] becomes [100-300, 400-500], and
     * ranges that only touch, such as 200 and 200, are merged.
     */
    public void prepareRanges()
    {
        // With no source ranges, the existing ranges and refLevels are left unchanged.
        if(sourceRanges!=null&&sourceRanges.size()!=0)
        {
            Collections.sort(sourceRanges,new FrequencyMergeRangesComparator());
            ranges.clear();
            FrequencyMergeRange currentRange=null;
            for(int i=0;i<sourceRanges.size();i++)
            {
                if(currentRange==null)
                {
                    currentRange=new FrequencyMergeRange();
                    currentRange.setFrequencyOffset(_frequencyOffset);
                    currentRange.setStart(sourceRanges.get(i).getStart());
                    currentRange.setStop(sourceRanges.get(i).getStop());
                }
                // Moves past the range that seeded currentRange before looking for overlaps.
                i++;
                boolean rangeBroken=false;
                // Merge following ranges that overlap the current one
                while (i<sourceRanges.size()&&!rangeBroken)
                {
                    FrequencyMergeRange range=sourceRanges.get(i);
                    if(currentRange.getStop()>=range.getStart())
                    {
                        currentRange.setStop(Math.max(currentRange.getStop(), range.getStop()));
                        i++;
                    }
                    else
                    {
                        rangeBroken=true;
                        // Stepping back offsets the for loop's i++, so the range that broke the
                        // run seeds the next group.
                        i--;
                        ranges.add(currentRange);
                        currentRange=null;
                    }
                }
            }
            // The last group ends when the list runs out rather than by a break, so it is added
            // here.
            if(currentRange!=null)
                ranges.add(currentRange);
            refLevels.clear();
        }
    }

    /**
     * Requires that a non-null file was given to the constructor.
     */
    public String fileName() {
        return _frequencyMergeFile.getName();
    }
}
